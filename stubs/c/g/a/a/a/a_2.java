// Stand-in for the Xiaomi push SDK's logger interface (obfuscated name kept): the SDK hands its
// log lines to the logger set through f_2.a.
package c.g.a.a.a;

public interface a_2 {
    // An error line with its cause
    void b(String content, Throwable t);

    // A plain log line
    void Q(String content);
}
