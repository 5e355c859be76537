package com.mivorio.dev86290.app252483;

import java.lang.reflect.Array;

public final class HashUtils {
	// Folds the value into the hash, element by element for arrays
	public static int combineHash(int hashBase, Object value) {
		int hash = hashBase;
		if (value == null){
			// Null folds in as hash 0, the same as an object whose hashCode is 0.
			hash = hashBase * 37 + 0;
		} else if (!value.getClass().isArray()) {
			hash = value.hashCode() + 37 * hash;
		} else {
			int length = Array.getLength(value);
			// Nested arrays are flattened, so {1, {2}} and {1, 2} hash alike. An empty array
			// leaves the hash unchanged.
			for (int i = 0; i < length; ++i)
				hash = combineHash(hash, Array.get(value, i));
		}
		return hash;
	}

}
