package com.alvevo.international.util;

import java.util.List;

/**
 * Merging a loaded page into a shown list: the same rules as ProfileUtils.mergeList.
 */
public final class ListMergeUtils {

    private ListMergeUtils() {
    }

    public interface MergeCallback extends ProfileUtils.ListChangeListener {
    }

    public static <T> int merge(List<T> sourceList, List<T> newArray, boolean insertHead, MergeCallback callback) {
        return ProfileUtils.mergeList(sourceList, newArray, insertHead, callback);
    }
}
