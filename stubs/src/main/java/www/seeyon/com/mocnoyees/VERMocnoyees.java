/*
 * Stand-in written for this build of an unavailable outside library (the vendor's licence classes):
 * it finds no licence, so it knows no edition, no old edition and no trial ("" for each).
 */
package www.seeyon.com.mocnoyees;

public class VERMocnoyees {
    /** The licensed edition: none. */
    public String methoda(String s) {
        return "";
    }

    /** The trial edition: none. */
    public String methodc(String s) {
        return "";
    }

    /** The old edition: none. */
    public String methode(String s) {
        return "";
    }
}
