/*
 * Defines a Dialog subclass configured through its nested Builder, which collects a custom content
 * view, an optional theme, gravity, a full-screen flag and a cancel flag. The Builder's text,
 * button and click methods look up children inside the content view and change them at once, so
 * view(...) must be called before any of them. build() copies the settings into the dialog, and
 * onCreate applies them to the window when the dialog is first created. Text from an EditText can
 * be handed back through the Builder's onClickListenerString callback.
 */
package com.veldador.sxyx.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public class DialogUtils extends Dialog {
    private View view;
    private Context context;
    /**
     * One flag drives both outside-touch and back-key cancellation in onCreate.
     */
    private boolean cancelTouchout;
    private boolean isFull = false;
    private int gravity;

    /**
     * Used when no style was chosen, so the default dialog theme of the context applies.
     */
    private DialogUtils(Builder builder) {
        super(builder.context);
        context = builder.context;
        cancelTouchout = builder.cancelTouchout;
        view = builder.view;
        gravity = builder.gravity;
        isFull = builder.isFull;
    }

    /**
     * resStyle is a theme resource id handed to the Dialog constructor.
     */
    private DialogUtils(Builder builder, int resStyle) {
        super(builder.context, resStyle);
        context = builder.context;
        cancelTouchout = builder.cancelTouchout;
        view = builder.view;
        gravity = builder.gravity;
        isFull = builder.isFull;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same View instance the Builder configured becomes the content, so texts and
        // listeners set on it earlier stay in place.
        setContentView(view);
        setCanceledOnTouchOutside(cancelTouchout);
        // Both settings share one flag. A dialog that can be closed by an outside touch can also
        // be closed by the back key, and vice versa.
        setCancelable(cancelTouchout);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = gravity;
        // Width always matches the parent. isFull only decides whether the height also fills the
        // screen or wraps the content.
        if (isFull) {
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
        } else {
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;

        }
        // Writing the params back is what applies the gravity and size changes to the window.
        window.setAttributes(params);

    }


    public static final class Builder {
        private View view;
        /**
         * -1 means no style was chosen, and build() picks the constructor from it.
         */
        private int resStyle = -1;
        private boolean cancelTouchout;
        private boolean isFull = false;
        private Context context;
        private int gravity = Gravity.CENTER;
        private TextView titleView;
        private TextView textView;
        private TextView leftButton;
        private TextView rightButton;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder view(int resView) {
            // Inflated with a null parent, so the XML layout params of the root are not applied
            // until setContentView places it.
            view = LayoutInflater.from(context).inflate(resView, null, false);
            System.out.println("view");
            return this;
        }

        public Builder view(View resView) {
            view = resView;
            return this;
        }

        /**
         * hint is written as real text, not as a hint, and the cursor is placed after its last
         * character. A null hint throws on length().
         */
        public Builder setEditString(int viewEdit,String hint){
            EditText editText = view.findViewById(viewEdit);
            editText.setText(hint);
            editText.setSelection(hint.length());;
            return this;
        }
        /**
         * Clicking the delete icon clears the edit field. Both views are looked up now, so a later
         * view(...) call does not redirect the listener.
         */
        public Builder setDeleteVisibility(int viewDelete,int viewEdit,int visibility){
            ImageView imageView = view.findViewById(viewDelete);
            EditText editText = view.findViewById(viewEdit);
            imageView.setVisibility(visibility);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    editText.setText("");
                }
            });
            return this;
        }
        /**
         * Relies on setLeftButton having filled leftButton first. GONE removes the button from the
         * layout instead of only hiding it.
         */
        public Builder setLeftVisible(boolean visible) {
            if (visible) {
                leftButton.setVisibility(View.VISIBLE);
            } else {
                leftButton.setVisibility(View.GONE);
            }
            return this;
        }

        public Builder isFull(boolean flag) {
            isFull = flag;
            return this;
        }

        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setTitle(String title, int titleId) {
            titleView = view.findViewById(titleId);
            titleView.setText(title);
            return this;
        }

        public Builder settext(String text, int textId) {
            textView = view.findViewById(textId);
            textView.setText(text);
            return this;
        }
        /**
         * setTextColor takes a packed color value, so colorid is applied as an ARGB int, not
         * resolved as a resource id.
         */
        public Builder settextColor(String text, int colorid,int textId) {
            textView = view.findViewById(textId);
            textView.setText(text);
            textView.setTextColor(colorid);
            return this;
        }
        public Builder setLeftButton(String text, int buttonId) {
            leftButton = view.findViewById(buttonId);
            leftButton.setText(text);
            return this;
        }

        /**
         * Unlike setLeftButton, an id that is not in the view is tolerated: the text is set only
         * when the view is found, and the Builder is returned either way.
         */
        public Builder setRightButton(String text, int buttonId) {
          rightButton = view.findViewById(buttonId);
            if (rightButton != null) {
              rightButton.setText(text);
            } else {
                return this;
            }
            return this;
        }

        public Builder style(int resStyle) {
            this.resStyle = resStyle;
            return this;
        }

        public Builder cancelTouchout(boolean flag) {
            cancelTouchout = flag;
            return this;
        }

        /**
         * Ids that are not in the content view are skipped without error.
         */
        public Builder addViewOnclick(int viewRes, View.OnClickListener listener) {
            if (view.findViewById(viewRes) != null) {
                view.findViewById(viewRes).setOnClickListener(listener);
            }
            return this;
        }

        /**
         * On click, reads the EditText's current text and passes it to mClickListenerString. The
         * field is read at click time, so setClickListenerString may be called before or after
         * this method.
         */
        public Builder addViewOnclickEdit(int viewRes,int viewEdit) {
            if (view.findViewById(viewRes) != null) {
                view.findViewById(viewRes).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mClickListenerString!= null){
                            EditText editText = view.findViewById(viewEdit);
                            mClickListenerString.onComplete(editText.getText().toString());
                        }
                    }
                });
            }
            return this;
        }


        /**
         * Chooses the constructor from resStyle. Everything already set on the content view
         * travels with it into the dialog.
         */
        public DialogUtils build() {
            if (resStyle != -1) {
                return new DialogUtils(this, resStyle);
            } else {
                return new DialogUtils(this);
            }

        }
        /**
         * Public, so it can be set directly as well as through setClickListenerString.
         */
        public onClickListenerString mClickListenerString;

        public Builder setClickListenerString(onClickListenerString listener) {
            this.mClickListenerString = listener;
            return this;
        }

        public interface  onClickListenerString{
            void onComplete(String text);
        }

    }

}
