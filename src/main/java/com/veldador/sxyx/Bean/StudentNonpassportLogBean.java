/*
 * Holds a response with one record of a student's picture, two ID photos and a success flag. All
 * values are Strings, passed through unchanged by plain getters and setters.
 */
package com.veldador.sxyx.Bean;

//证照信息
public class StudentNonpassportLogBean {
    String code;
    String msg;
    /**
     * Package-private like every field here; null until setData runs.
     */
    StudentNonpassportLogBeanData data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public StudentNonpassportLogBeanData getData() {
        return data;
    }

    public void setData(StudentNonpassportLogBeanData data) {
        this.data = data;
    }

    /**
     * Static nested, so the record can be built on its own. Unlike APPStudentverifyBean's record,
     * its getters return null for unset fields.
     */
    public static class StudentNonpassportLogBeanData {
        String student_pic;
        String studentidphoto;
        String studentidphoto2;
        /**
         * The success flag is stored as text, so callers compare strings rather than booleans.
         */
        String is_success;

        public String getStudent_pic() {
            return student_pic;
        }

        public void setStudent_pic(String student_pic) {
            this.student_pic = student_pic;
        }

        public String getStudentidphoto() {
            return studentidphoto;
        }

        public void setStudentidphoto(String studentidphoto) {
            this.studentidphoto = studentidphoto;
        }

        public String getStudentidphoto2() {
            return studentidphoto2;
        }

        public void setStudentidphoto2(String studentidphoto2) {
            this.studentidphoto2 = studentidphoto2;
        }

        public String getIs_success() {
            return is_success;
        }

        public void setIs_success(String is_success) {
            this.is_success = is_success;
        }
    }

}
