/*
 * Supplies remove(int) and size() for ArrayDeque by working on its ring buffer fields directly.
 * Both methods cast this to ArrayDeque, so any other subclass throws ClassCastException.
 */
package app.deque;

import androidx.fragment.app.q;

import java.util.AbstractList;
import java.util.List;
import java.util.NoSuchElementException;

public abstract class AbstractDequeList<E> extends AbstractList<E> implements List<E> {

    /**
     * Removes the element at the given index, shifting whichever side of the ring buffer is shorter.
     */
    @Override
    public final E remove(int index) {
        ArrayDeque self = (ArrayDeque) this;
        int size = self.size;
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException(q.b("index: ", index, ", size: ", size));
        }
        Object element;
        // Removing the last element only clears its slot and shrinks size; head stays put.
        if (index == self.size() - 1) {
            if (self.isEmpty()) {
                throw new NoSuchElementException("ArrayDeque is empty.");
            }
            int lastInternalIndex = self.toInternalIndex(self.size() - 1 + self.head);
            element = self.elementData[lastInternalIndex];
            self.elementData[lastInternalIndex] = null;
            self.size--;
        } else if (index == 0) {
            element = self.removeFirst();
        } else {
            // Worked example: capacity 8, head 6, size 5 (slots 6, 7, 0, 1, 2), index 1 maps to
            // slot 7. Since 1 < 5>>1 = 2, the front moves: slot 6 is copied to slot 7, slot 6 is
            // cleared and head becomes 7.
            int internalIndex = self.toInternalIndex(self.head + index);
            element = self.elementData[internalIndex];
            /* Shift the shorter side */
            if (index < self.size >> 1) {
                /* Elements before 'index' must be shifted */
                if (internalIndex >= self.head) {
                    DequeArrayCopyKt.copyRange(self.head + 1, self.head, internalIndex, self.elementData, self.elementData);
                } else {
                    /* Circular case */
                    DequeArrayCopyKt.copyRange(1, 0, internalIndex, self.elementData, self.elementData);
                    // After slots 0 up to internalIndex move up one, the last array slot wraps
                    // into slot 0, then the run from head to the next-to-last slot moves up one.
                    self.elementData[0] = self.elementData[self.elementData.length - 1];
                    DequeArrayCopyKt.copyRange(self.head + 1, self.head, self.elementData.length - 1, self.elementData, self.elementData);
                }
                self.elementData[self.head] = null;
                self.head = self.incrementIndex(self.head);
            } else {
                // Otherwise the elements after index move down one slot and head stays unchanged.
                int lastInternalIndex = self.toInternalIndex(self.size() - 1 + self.head);
                if (internalIndex <= lastInternalIndex) {
                    DequeArrayCopyKt.copyRange(internalIndex, internalIndex + 1, lastInternalIndex + 1, self.elementData, self.elementData);
                } else {
                    /* Circular case */
                    DequeArrayCopyKt.copyRange(internalIndex, internalIndex + 1, self.elementData.length, self.elementData, self.elementData);
                    // Slot 0 wraps into the last array slot so the tail stays contiguous across
                    // the wrap.
                    self.elementData[self.elementData.length - 1] = self.elementData[0];
                    DequeArrayCopyKt.copyRange(0, 1, lastInternalIndex + 1, self.elementData, self.elementData);
                }
                self.elementData[lastInternalIndex] = null;
            }
            self.size--;
        }
        return (E) element;
    }

    @Override
    public final int size() {
        return ((ArrayDeque)this).size;
    }
}
