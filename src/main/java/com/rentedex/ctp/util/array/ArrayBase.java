package com.rentedex.ctp.util.array;

import com.rentedex.ctp.common.log.CtpLogFactory;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.RandomAccess;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.logging.Log;

/**
 * 可迭代的泛型记录数组基类，具体类型的数组由子类通过makeArray创建。
 * @param <T> 记录类型
 */
public abstract class ArrayBase<T> implements RandomAccess, Serializable, Cloneable, Iterator<T>, Iterable<T> {

	private static final long serialVersionUID = -1654378256239103441L;

	private static final Log log = CtpLogFactory.getLog(ArrayBase.class);

    private static final int CAPACITY = 20;

    /**
     * 当前的记录数量
     */
    protected int size = 0;

    /**
     * 保存记录的数组，初始容量为CAPACITY，不足时按CAPACITY扩容
     */
    protected transient T[] elements = makeArray(CAPACITY);

    /**
     * The elements initializer calls makeArray while the superclass is being constructed, before
     * any subclass constructor or field initializer has run, so makeArray must not depend on
     * subclass state.
     */
    public ArrayBase() {
    }

    /**
     * 用子类的记录创建对应长度的泛型数组，需要实现成
     * <blockquote>
     * <pre>
     *     return new XXXItemInfo[min];
     * </pre></blockquote>
     *
     * @param min
     * @return
     */
    protected abstract T[] makeArray(int min);

    /**
     * Returns a new array exactly size long. Later adds or removes on this instance do not change
     * it, but the record objects are the same ones.
     */
    public T[] toArray() {
        T[] result = makeArray(size);

        System.arraycopy(elements, 0, result, 0, size);

        return result;
    }

    public T[] toArray(T[] a) {
        if (a.length < size) {
            a = makeArray(size);
        }

        System.arraycopy(elements, 0, a, 0, size);

        // When the caller's array is longer than size, the slot right after the last copied record
        // is set to null so the end of the records can be found.
        if (a.length > size) {
            a[size] = null;
        }

        return a;
    }

    /**
     * 根据记录编号取得相应的记录(从0开始，相对于数组的下标，并不是ID)
     *
     * @param index 记录编号
     * @return 相应的记录
     */
    public T get(int index) {
        rangeCheck(index);

        return elements[index];
    }

    /**
     * 设置指定编号的记录
     *
     * @param index
     * @param element
     * @return
     */
    public T set(int index, T element) {
        rangeCheck(index);

        T oldValue = elements[index];
        elements[index] = element;

        return oldValue;
    }

    /**
     * 增加一条记录到数组尾部。
     *
     * @param iinfo 记录的ItemInfo对象
     * @return 永远都返回true
     */
    public boolean add(T iinfo) {
        ensureCapacity(size + 1);

        elements[size++] = iinfo;

        return true;
    }

    /**
     * Appends the whole array in one copy. Returns false only when iinfo is empty, and a null
     * array throws NullPointerException.
     */
    public boolean add(T[] iinfo) {
        int num = iinfo.length;

        ensureCapacity(size + num);

        System.arraycopy(iinfo, 0, elements, size, num);

        size = size + num;

        return num != 0;
    }

    public void add(int index, T iinfo) {
        if (index > size || index < 0) {
            throw new IndexOutOfBoundsException("记录越界，记录数量["
                + String.valueOf(size) + "]，增加的记录编号："
                + String.valueOf(index));
        }

        ensureCapacity(size + 1);

        // Shifts the records at index to size-1 one slot to the right to open the gap. When index
        // equals size nothing moves and the record is appended.
        System.arraycopy(elements, index, elements, index + 1, size - index);
        elements[index] = iinfo;
        size++;
    }

    /**
     * 根据序号删除相应的记录
     *
     * @param index
     * @return
     */
    public T remove(int index) {
        rangeCheck(index);

        T oldValue = elements[index];

        int numMoved = size - index - 1;

        if (numMoved > 0) {
            System.arraycopy(elements, index + 1, elements, index, numMoved);
        }

        elements[--size] = null; // Let gc do its work

        return oldValue;
    }

    /**
     * Removes a specified T element from this array.
     *
     * @param iinfo The T element to be removed from this
     * 				array.
     */
    public void remove(T iinfo) {
        // A null argument removes nothing, even though indexOf can find null entries. Only the
        // first equal record is removed.
        if (iinfo == null) {
            return;
        }

        for (int ii = 0; ii < size; ii++) {
            if (iinfo.equals(elements[ii])) {
                remove(ii);

                break;
            }
        }
    }

    /**
     * 取得当前数组总共有的记录数量
     *
     * @return
     */
    public int size() {
        return size;
    }

    public boolean isEmpty() {
        return (size == 0);
    }

    /**
     * Returns true if this array contains the specified element.
     *
     * @param elem
     */
    public boolean contains(T elem) {
        return indexOf(elem) >= 0;
    }

    /**
     * Searches for the first occurrence of the given argument, testing for
     * equality using the equals method.
     *
     * @param elem
     * @return The index of the first occurrence of the object argument in this
     * 			array; returns -1 if the object is not found.
     */
    public int indexOf(T elem) {
        if (elem == null) {
            for (int i = 0; i < size; i++)
                if (elements[i] == null) {
                    return i;
                }
        } else {
            for (int i = 0; i < size; i++)
                if (elem.equals(elements[i])) {
                    return i;
                }
        }

        return -1;
    }

    /**
     * Returns the index of the last occurrence of the specified object in
     * this array.
     *
     * @param elem
     * @return The index of the last occurrence of the specified object,
     * 			or -1 if the object not found.
     */
    public int lastIndexOf(T elem) {
        if (elem == null) {
            for (int i = size - 1; i >= 0; i--)
                if (elements[i] == null) {
                    return i;
                }
        } else {
            for (int i = size - 1; i >= 0; i--)
                if (elem.equals(elements[i])) {
                    return i;
                }
        }

        return -1;
    }

    /**
     * Deletes the components at index fromIndex, up to but not including
     * index toIndex, from this array.
     *
     * @param fromIndex The starting index of the subList.
     * @param toIndex 	The ending index of the subList.
     */
    protected void removeRange(int fromIndex, int toIndex) {
        // Example: with size 10, fromIndex 2 and toIndex 5, the 5 records from slot 5 move down to
        // slot 2, newSize is 7, and slots 7 to 9 are then cleared.
        int numMoved = size - toIndex;
        System.arraycopy(elements, toIndex, elements, fromIndex, numMoved);

        int newSize = size - (toIndex - fromIndex);

        while (size != newSize) {
            elements[--size] = null;
        }
    }

    /**
     * Trims the capacity of this array to be its current
     * size.
     */
    public void trimToSize() {
        int oldCapacity = elements.length;

        if (size < oldCapacity) {
            @SuppressWarnings("unchecked")
            T[] oldData = elements;
            // With size 0 this leaves a zero-length array, and the next add grows it to CAPACITY
            // (0 + 20).
            elements = makeArray(size);
            System.arraycopy(oldData, 0, elements, 0, size);
        }
    }

    /**
     * Returns a clone of this array.
     */
    public Object clone() {
        try {
            @SuppressWarnings("unchecked")
            ArrayBase<T> v = (ArrayBase<T>)super.clone();
            // The clone gets its own backing array of exactly size slots, so adds on one do not
            // show in the other. Record references and pos are copied as they are.
            v.elements = makeArray(size);
            System.arraycopy(this.elements, 0, v.elements, 0, this.size);
            return v;
        } catch (CloneNotSupportedException e) { // this shouldn't happen, since we are Cloneable
            throw new InternalError();
        }
    }

    /**
     * 清除掉所有的记录
     */
    public void clear() {
        for (int i = 0; i < size; i++) {
            elements[i] = null;
        }

        size = 0;
    }

    protected void rangeCheck(int index) {
        if (index >= size) {
            throw new IndexOutOfBoundsException("记录越界，记录数量["
                + String.valueOf(size) + "]，取记录的编号："
                + String.valueOf(index));
        }
    }

    protected void ensureCapacity(int minCapacity) {
        int oldCapacity = elements.length;

        if (minCapacity > oldCapacity) {
            @SuppressWarnings("unchecked")
            T[] oldData = elements;
            // Growth is linear. Length 20 needing 21 becomes 40, while length 20 needing 50
            // (adding a 30-record array) goes straight to 50.
            int newCapacity = (oldCapacity) + CAPACITY;

            if (newCapacity < minCapacity) {
                newCapacity = minCapacity;
            }

            try {
                elements = makeArray(newCapacity);

                System.arraycopy(oldData, 0, elements, 0, size);
            } catch ( RuntimeException e) {
            	 // Logs the sizes involved and rethrows so the caller still sees the failure. If
            	 // makeArray itself threw, elements is unchanged.
            	 log.error("array error:"+oldCapacity+","+minCapacity+","+newCapacity+","+size);
                throw e;
            }
        }
    }

    /**
     * Save the state of the array instance to a stream (i.e.,
     * serialize it).
     *
     * @serialData The length of the backing array of the instance
     * 				is emitted (int), followed by all of its elements
     * 				(each an Object) in the proper order.
     */
    private void writeObject(ObjectOutputStream s) throws IOException {
        // Write out element count, and any hidden stuff
        s.defaultWriteObject();

        // Write out array length
        s.writeInt(elements.length);

        // Write out all elements in the proper order.
        for (int i = 0; i < size; i++) {
            s.writeObject(elements[i]);
        }
    }

    /**
     * Reconstitute the array instance from a stream (i.e., deserialize
     * it).
     */
    private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
        // Read in size, and any hidden stuff
        s.defaultReadObject();

        // Read in array length and allocate array
        int arrayLength = s.readInt();
        // size was already restored by defaultReadObject, so the loop reads exactly the records
        // writeObject wrote. The allocated length is the old capacity, which is at least size.
        @SuppressWarnings("unchecked")
        T[] a = makeArray(arrayLength);
        elements = a;

        // Read in all elements in the proper order.
        for (int i = 0; i < size; i++) {
            elements[i] = (T)s.readObject();
        }
    }

    
    // 实现Iterator
    protected int pos = 0;

    /**
     * 设置遍历记录的位置
     * @param pos 记录的下标
     */
    public void setPosition(int pos) {
        // An out-of-range position falls back to 0 instead of throwing.
        this.pos = (pos >= 0 && pos < this.size) ? pos : 0;
    }

    public T next() {
        if (pos >= size) {
            throw new NoSuchElementException("下标越界: " + pos + " / " + size);
        }

        return this.elements[pos++];
    }

    public boolean hasNext() {
        if (pos < size) {
            return true;
        }

        // Reaching the end rewinds pos to 0, so a finished loop leaves the array ready for another
        // pass. Calling hasNext again after that starts over from the first record.
        pos = 0;

        return false;
    }

    public void remove() {
        if (pos <= 0 || pos > size) {
            throw new NoSuchElementException("下标越界: " + pos + " / " + size);
        }

        this.remove(--pos);
    }

    /**
     * The array is its own iterator and pos is shared, so two loops over the same instance at the
     * same time, nested or not, interfere with each other.
     */
    public Iterator<T> iterator() {
        pos = 0;

        return this;
    }
    
    
    public static <T> T[] collection2Array(Collection<T> collection){
        if(CollectionUtils.isEmpty(collection)){
            return null;
        }
        T o = collection.stream().filter(Objects::nonNull).findFirst().orElse(null);
        if(Objects.isNull(o)){
            return null;
        }
        // The component type is the runtime class of the first non-null element, so every element
        // must be an instance of that class or toArray throws ArrayStoreException. An empty or
        // all-null collection gives null, not an empty array.
        T[] array = (T[])Array.newInstance(o.getClass(),0);
        return collection.toArray(array);
    }
}
