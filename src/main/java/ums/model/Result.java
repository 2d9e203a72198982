/*
 * Outcome of an HTTP post: flag marks success, and msg carries the response body or the error
 * text.
 */
package ums.model;

public class Result {
    public boolean flag;
    public String msg;

    public boolean getFlag() {
        return flag;
    }

    public void setMsg(String msg) {

        this.msg = msg;
    }


    public String getMsg() {

        return msg;
    }

    public void setFlag(boolean flag) {

        this.flag = flag;
    }
}
