/*
 * Shows the login screen and signs the user in. Saved credentials are pre-filled, and each clear
 * button shows or hides as its field gains or loses non-blank text. Pressing login checks runtime
 * permissions, both fields and the network. The password is then encrypted with an embedded RSA
 * public key and sent with the account through RetrofitAdminHelper. A response with code 1 stores
 * the account, identity, token and duty in Preferences and opens MainActivity2. On every resume, a
 * stored token is first checked with the server, and a valid session skips straight to
 * MainActivity2.
 */
package com.veldador.sxyx.Activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.githang.statusbar.StatusBarCompat;
import com.veldador.sxyx.APP.BaseActivity;
import com.veldador.sxyx.Bean.LoginBean;
import com.veldador.sxyx.Bean.loginsstatusBean;
import com.veldador.sxyx.R;
import com.veldador.sxyx.Untils.NetUtil;
import com.veldador.sxyx.Untils.Preferences;
import com.veldador.sxyx.Untils.ToastUtil;
import com.veldador.sxyx.net.RetrofitAdminHelper;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LoginActivity extends BaseActivity {

    private static final String TAG = "LoginActivity";

    /**
     * These fields are package-private because LoginActivity$$ViewBinder, in the same package,
     * assigns them directly.
     */
    Button login;
    TextView tv_version;
    EditText et_login_username;
    EditText et_login_password;
    ImageView bt_pwd_clear;
    ImageView bt_username_clear;
    TextView ssss;


    @Override
    public int getLayoutId() {
        StatusBarCompat.setStatusBarColor(this, this.getResources().getColor(R.color.white), true);
        return R.layout.activity_login;
    }

    /**
     * Reads versionName for this app's own package. Flags of 0 ask for only the basic package
     * info.
     */
    private String version(){
        PackageManager packageManager = getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo.versionName;
    }

    @Override
    protected void initViews() {
        // This binding must run before any view field is touched below, since the fields are null
        // until it fills them.
        ButterKnife.bind(this);

        String username = Preferences.getUserAccount();
        String password = Preferences.getPasswd();
        tv_version.setText("版本号："+version());
        // Each clear button is shown only when its field is pre-filled with non-empty text.
        if (!TextUtils.isEmpty(username)) {
            et_login_username.setText(username);
            bt_username_clear.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(password)) {
            et_login_password.setText(password);
            bt_pwd_clear.setVisibility(View.VISIBLE);
        }

        et_login_username.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The text is trimmed before the check, so a field holding only spaces, such as "
                // ", hides its clear button.
                if (TextUtils.isEmpty(et_login_username.getText().toString().trim())) {
                    bt_username_clear.setVisibility(View.GONE);
                } else {
                    bt_username_clear.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        bt_username_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires the watcher above, which hides this clear button again.
                et_login_username.setText("");
                et_login_username.requestFocus();
            }
        });

        bt_pwd_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_login_password.setText("");
                et_login_password.requestFocus();
            }
        });

        et_login_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(et_login_password.getText().toString().trim())) {
                    bt_pwd_clear.setVisibility(View.GONE);
                } else {
                    bt_pwd_clear.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Below API 23, permissions are granted at install time, so this returns true. From API 23 up,
     * one denied permission out of the three is enough to return false.
     */
    private boolean has_permission() {
        boolean permission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (
                    checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED ||
                            checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED ||
                            checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED
            ) {
                permission = false;
            }
        }

        return permission;
    }

    private void request_permission(Activity act) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Asks for the same three permissions that has_permission checks, with request code
            // 100.
            act.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 100);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            }
        }
    }

    /**
     * Encrypts with RSA in ECB mode with PKCS#1 v1.5 padding and returns the ciphertext as
     * standard Base64. It returns null on any caught crypto failure, and onViewClicked treats that
     * as an encryption error. Input longer than the key's modulus size minus 11 bytes fails with
     * IllegalBlockSizeException, which ends in that null return.
     */
    public String encryptData(String data) {
        try {
            String publicKeyPEM = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA8a7ZwBNOqQFb6W9nnC+Py41pRv+PDZTsE9s/+RjXE8v7x+JmlfsUQJ1Id8Uv7OjlpHspua4vZpVmd7Zyw2gncokYPN756SudylyhsyOhR5TuLbaAe/v6vYZNLLokMdB7gdafQ1Fa5WQflw5/1vGqTgfOCcVhjc7rrtvDK5JElvIrsgYijCA1K/rx6XCC+/jV6rEbfB9nWJW6g/qTl6806L4XaRcQeTbDRbMqpfeVE9+xvs4zPEGJJxhB7AF1frf3IZKxD3Wh++q+HFxY7G8VmoeRvuV9WGzrlr0rV2W+AKa1wgnNI3mCCRPIFizK507X13rbKq7vRjoqR0Qi4EmUcQIDAQAB";

            // PEM header and footer lines and all whitespace are removed, so the key can be pasted
            // with or without armour and line breaks.
            publicKeyPEM = publicKeyPEM.replace("-----BEGIN PUBLIC KEY-----", "")
                    .replace("-----END PUBLIC KEY-----", "")
                    .replaceAll("\\s", "");

            byte[] keyBytes = Base64.getDecoder().decode(publicKeyPEM);

            // The decoded bytes are read as an X.509 SubjectPublicKeyInfo structure, the form a
            // PEM public key block carries.
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey publicKey = keyFactory.generatePublic(keySpec);

            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);

            byte[] encryptedData = cipher.doFinal(data.getBytes());

            return Base64.getEncoder().encodeToString(encryptedData);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException |
                 IllegalBlockSizeException | BadPaddingException | InvalidKeySpecException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so returning to this screen with a stored
        // token re-checks the session.
        String token = Preferences.getToken();
        if (!TextUtils.isEmpty(token)) {
            loading(true);
            RetrofitAdminHelper.getInstance().loginsstatus(token).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<loginsstatusBean>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            loading(false);
                            ToastUtil.showToast(e.getMessage());
                        }

                        @Override
                        public void onNext(loginsstatusBean loginsstatusBean) {
                            loading(false);
                            // Only code 1 with data true navigates. Any other reply just hides the
                            // loading state and leaves the user on the login form.
                            if (loginsstatusBean.code == 1) {
                                if (loginsstatusBean.data) {
                                    startActivity(new Intent(LoginActivity.this, MainActivity2.class));
                                    finish();
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Only the login button is handled. Checks run in order: permissions, account, password,
     * network, encryption. Each failure shows a toast and stops before any request is sent.
     */
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.bt_login:
                if (!this.has_permission()) {
                    ToastUtil.showToast(this,"请同意所有权限！");
                    this.request_permission(this);
                    return;
                }

                String username = et_login_username.getText().toString().trim();
                if (TextUtils.isEmpty(username)) {
                    ToastUtil.showToast(this,"请输入账号！");
                    return;
                }
                String passwd = et_login_password.getText().toString().trim();
                if (TextUtils.isEmpty(passwd)) {
                    ToastUtil.showToast(this,"请输入密码！");
                    return;
                }
                if (NetUtil.netState(this)) {
                    // The password is trimmed before encryption, so leading and trailing spaces
                    // are never sent.
                    String encryptPasswd = encryptData(passwd);
                    if(!TextUtils.isEmpty(encryptPasswd)){
                        login(username,encryptPasswd);
                    }else{
                        ToastUtil.showToast(this,"密码加密失败！");
                    }
                } else {
                    ToastUtil.showToast(this, "网络连接不可用");
                }
                break;
        }
    }

    private void login(String username,String passwd){
        loading(true);
        // The button stays disabled until onNext or onError re-enables it, blocking a second
        // submission while one is in flight.
        login.setEnabled(false);
        // The third argument is passed as the literal "1".
        RetrofitAdminHelper.getInstance().login(username,passwd,"1")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<LoginBean>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        loading(false);
                        login.setEnabled(true);
                        ToastUtil.showToast(e.getMessage());
                    }

                    @Override
                    public void onNext(LoginBean loginBean) {
                        loading(false);
                        login.setEnabled(true);
                        if (loginBean.code == 1) {
                            ToastUtil.showToast(loginBean.msg);
                            // The saved account is read from the field when the response arrives,
                            // not taken from the username argument that was sent.
                            String username = et_login_username.getText().toString().trim();
                            Preferences.saveUserAccount(username);
                            // The stored password is set empty, so the pre-fill step in initViews
                            // leaves the password field blank next time.
                            Preferences.savePasswd("");
                            Preferences.saveidentity(loginBean.data.identity);
                            // This stored token is what onResume checks to skip the login form on
                            // later visits.
                            Preferences.saveToken(loginBean.data.token);
                            Preferences.saveDuty(loginBean.data.duty);
                            startActivity(new Intent(LoginActivity.this, MainActivity2.class));
                            finish();
                        } else {
                            // Any code other than 1 is shown as wrong credentials, whatever the
                            // server's own message says.
                            ToastUtil.showToast("账号密码错误");
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void success(Object... objects) {
        int flag = (int) objects[0];
    }

    @Override
    public void error(Object... objects) {

    }
}
