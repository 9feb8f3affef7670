/*
 * Fixed-capacity ring buffer over an array the caller supplies, where new elements overwrite the
 * oldest once the buffer is full. pos is the next slot to write, and size counts every element
 * ever added without a cap. Once size reaches maxSize the oldest element sits at pos, wrapping to
 * slot 0. Read methods copy a chronological window into a new array of the buffer's component
 * type, and return null if nothing has been added.
 */
package com.rentedex.ctp.util.array;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.RandomAccess;

//一个循环数组类
public class LoopArray<T> implements RandomAccess, Serializable {

        private static final long serialVersionUID = 654316399983932600L;

        /**
         * Grows past maxSize. It is compared with maxSize only to tell whether the buffer has
         * wrapped.
         */
        private int size = 0;
        /**
         * Ranges 0..maxSize. maxSize means the last write hit the final slot, and 0 can follow a
         * batch add that ends exactly at the end of the array.
         */
        private int pos = 0;
        private int maxSize;
        /**
         * Transient, so default serialization leaves the buffer contents out.
         */
        protected transient T[] elements;
        /**
         * Kept so makeArray can build result arrays of the real element type, not Object[].
         */
        private Class<?> componentType;

        public LoopArray(T[] buffer) {
            maxSize = buffer.length;
            elements = buffer;
            componentType = buffer.getClass().getComponentType();
        }

        /**
         * With maxSize 3, adding a, b, c leaves pos 3. Adding d writes slot 0 and sets pos 1, so
         * the oldest element is now b at slot 1.
         */
        public void add(T a) {
            size++;
            if (pos < maxSize) {
                elements[pos++] = a;
            } else {
                pos = 1;
                elements[0] = a;
            }
        }

        public void add(T[] a) {
            if (a == null) {
                return;
            }
            int len = a.length;
            if (len <= 0) {
                return;
            }
            size += len;
            // A batch longer than the buffer keeps only its last maxSize entries.
            if (a.length > maxSize) {
                System.arraycopy(a, len - maxSize, elements, 0, maxSize);
                pos = maxSize;
            } else {
                // x is the free room before the array end. For example, maxSize 5, pos 3 and 4 new
                // items give x 2: two go to slots 3-4, two to slots 0-1, and pos ends at 2.
                int x = maxSize - pos;
                if (x > len) {
                    System.arraycopy(a, 0, elements, pos, len);
                    pos += len;
                } else {
                    int len1 = len - x;
                    System.arraycopy(a, 0, elements, pos, x);
                    System.arraycopy(a, x, elements, 0, len1);
                    pos = len1;
                }
            }
        }

        public int size() {
            // Before wrapping, pos equals the number of stored elements.
            return (size >= maxSize) ? maxSize : pos;
        }

        public int getPosition() {
            return pos;
        }

        @SuppressWarnings("unchecked")
        private T[] makeArray(int len) {
            return (T[]) Array.newInstance(componentType, len);
        }

        /**
         * Once full, reads pos..end and then 0..pos. For elements [d,b,c] with pos 1 this gives
         * [b,c,d].
         */
        public T[] getArray() {
            if (size == 0) {
                return null;
            }
            T[] rst;
            if (size < maxSize) {
                rst = makeArray(pos);
                System.arraycopy(elements, 0, rst, 0, pos);
                return rst;
            }
            rst = makeArray(maxSize);
            int len = maxSize - pos;
            System.arraycopy(elements, pos, rst, 0, len);
            System.arraycopy(elements, 0, rst, len, pos);
            return rst;
        }

        public T getFirst() {
            if (size == 0) {
                return null;
            }
            if (size < maxSize) {
                return elements[0];
            }
            // pos == maxSize means the last write filled the final slot, so the oldest element is
            // at slot 0.
            return elements[pos == maxSize ? 0 : pos];
        }

        public T getLast() {
            if (size == 0) {
                return null;
            }
            // pos 0 occurs only after a wrap, so the newest element is in the last slot.
            if (pos > 0) {
                return elements[pos - 1];
            }
            return elements[maxSize - 1];
        }

        /**
         * Returns the oldest length elements: before wrapping it is capped at pos, and once full
         * it reads from pos forward and wraps to slot 0.
         */
        public T[] getFirst(int length) {
            if (size == 0) {
                return null;
            }
            T[] rst;
            if (size < maxSize) {
                if (pos < length) {
                    length = pos;
                }
                rst = makeArray(length);
                System.arraycopy(elements, 0, rst, 0, length);
                return rst;
            }
            if (length > maxSize) {
                rst = makeArray(maxSize);
                int len = maxSize - pos;
                System.arraycopy(elements, pos, rst, 0, len);
                System.arraycopy(elements, 0, rst, len, pos);
                return rst;
            }
            int len = maxSize - pos;
            rst = makeArray(length);
            if (len > length) {
                System.arraycopy(elements, pos, rst, 0, length);
            } else {
                System.arraycopy(elements, pos, rst, 0, len);
                System.arraycopy(elements, 0, rst, len, length - len);
            }
            return rst;
        }

        /**
         * Returns the newest length elements ending just before pos. When pos is too small, it
         * takes length - pos from the array tail plus slots 0..pos. For example, maxSize 5, pos 2
         * and length 4 gives slots 3, 4, 0, 1.
         */
        public T[] getLast(int length) {
            if (size == 0) {
                return null;
            }
            T[] rst;
            if (pos > length) {
                rst = makeArray(length);
                System.arraycopy(elements, pos - length, rst, 0, length);
                return rst;
            }
            if (size < maxSize) {
                rst = makeArray(pos);
                System.arraycopy(elements, 0, rst, 0, pos);
                return rst;
            }
            if (length > maxSize) {
                rst = makeArray(maxSize);
                int len = maxSize - pos;
                System.arraycopy(elements, pos, rst, 0, len);
                System.arraycopy(elements, 0, rst, len, pos);
                return rst;
            }
            rst = makeArray(length);
            int len = length - pos;
            System.arraycopy(elements, maxSize - len, rst, 0, len);
            System.arraycopy(elements, 0, rst, len, pos);
            return rst;
        }

        /**
         * Same logic as getLast(int), but with the window ending before the given end index
         * instead of pos.
         */
        public T[] getArray(int end, int length) {
            if (size == 0) {
                return null;
            }
            T[] rst;
            if (end > length) {
                rst = makeArray(length);
                System.arraycopy(elements, end - length, rst, 0, length);
                return rst;
            }
            if (size < maxSize) {
                rst = makeArray(end);
                System.arraycopy(elements, 0, rst, 0, end);
                return rst;
            }
            if (length > maxSize) {
                rst = makeArray(maxSize);
                int len = maxSize - end;
                System.arraycopy(elements, end, rst, 0, len);
                System.arraycopy(elements, 0, rst, len, end);
                return rst;
            }
            rst = makeArray(length);
            int len = length - end;
            System.arraycopy(elements, maxSize - len, rst, 0, len);
            System.arraycopy(elements, 0, rst, len, end);
            return rst;
        }

        /**
         * If end is not greater than start, the range wraps. With maxSize 5, start 3 and end 1 it
         * returns slots 3, 4, 0. Equal start and end returns all maxSize slots starting at start.
         */
        public T[] subList(int start, int end) {
            if (size == 0) {
                return null;
            }
            T[] rst;
            int len;
            if (end > start) {
                len = end - start;
                rst = makeArray(len);
                System.arraycopy(elements, start, rst, 0, len);
                return rst;
            }
            int len1 = maxSize - start;
            len = len1 + end;
            rst = makeArray(len);
            System.arraycopy(elements, start, rst, 0, len1);
            System.arraycopy(elements, 0, rst, len1, end);
            return rst;
        }

        /**
         * Like subList(start, end), but keeps at most the last length elements before end, moving
         * start forward when the range is longer.
         */
        public T[] subList(int start, int end, int length) {
            if (size == 0) {
                return null;
            }
            T[] rst;
            int len;
            if (end > start) {
                len = end - start;
                if (len > length) {
                    len = length;
                    start = end - len;
                }
                rst = makeArray(len);
                System.arraycopy(elements, start, rst, 0, len);
                return rst;
            }
            // If the last length elements all lie in slots 0..end, the wrapped tail is not needed.
            if (end >= length) {
                rst = makeArray(length);
                System.arraycopy(elements, end - length, rst, 0, length);
                return rst;
            }
            // i is how many elements the tail must supply. It is limited to the maxSize - start
            // slots the range actually covers.
            int i = length - end;
            int len1 = maxSize - start;
            if (len1 > i) {
                len1 = i;
                start = maxSize - len1;
            }
            len = len1 + end;
            rst = makeArray(len);
            System.arraycopy(elements, start, rst, 0, len1);
            System.arraycopy(elements, 0, rst, len1, end);
            return rst;
        }

    }
