/*
 * Swaps the element at a given index of an InTake list in place and returns the same list.
 */
package com.ralrator.ifms.utils;

import androidx.annotation.NonNull;

import com.ralrator.ifms.models.InTake;

import java.util.List;

public class ListReplaceUtil {

    public static List<InTake> replace(@NonNull List<InTake> list, InTake bean, int position){
        list.set(position, bean);
        return list;
    }
}
