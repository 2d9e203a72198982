/*
 * Holds the final recognized text with a sex value. Only result has a getter, and toString prints
 * both in quotes.
 */
package speech.recognize.result;

/**
 * 最终识别结果
 */
public class RecognizeResult {

    public String result;

    public String sex;


    public RecognizeResult(String sex, String result) {
        this.sex = sex;
        this.result = result;
    }

    public String getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "RecognizeResult{" +
                "sex='" + sex + '\'' +
                ", result='" + result + '\'' +
                '}';
    }
}
