/*
 * Stand-in written for this build of an unavailable outside library (the vendor's licence classes):
 * the constants that the licence text is built from.
 */
package www.seeyon.com.mocnoyees;

public final class Enums {
    private Enums() {
    }

    public enum UserTypeEnum {
        formal(1);

        private final int key;

        UserTypeEnum(int key) {
            this.key = key;
        }

        public int getKey() {
            return key;
        }
    }

    public enum DataBindEnum {
        withoutBind(0);

        private final int key;

        DataBindEnum(int key) {
            this.key = key;
        }

        public int getKey() {
            return key;
        }
    }
}
