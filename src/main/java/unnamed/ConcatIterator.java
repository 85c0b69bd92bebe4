/*
 * Chains two iterators, yielding every element of the first and then every element of the second,
 * each wrapped in a StringValue. Integers are converted with toString. Once both iterators are
 * exhausted, next throws NoSuchElementException.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** Iterates over the first iterator, then over the second, wrapping each item as a string value. */
final class ConcatIterator implements Iterator<Object> {

    Iterator<Integer> firstIterator;
    Iterator<String> secondIterator;

    ConcatIterator(
            ArrayValue outer, Iterator<Integer> first, Iterator<String> second) {
        firstIterator = first;
        secondIterator = second;
    }

    @Override
    public final boolean hasNext() {
        return firstIterator.hasNext() || secondIterator.hasNext();
    }

    @Override
    public final Object next() {
        if (firstIterator.hasNext()) {
            return new StringValue(firstIterator.next().toString());
        } else if (secondIterator.hasNext()) {
            return new StringValue(secondIterator.next());
        } else {
            throw new NoSuchElementException();
        }
    }
}
