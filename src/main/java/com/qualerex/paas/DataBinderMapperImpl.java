/*
 * A data binding mapper that reports one dependency, the base-adapters mapper, so binding lookups
 * are delegated to that library mapper.
 */
package com.qualerex.paas;

import android.databinding.DataBinderMapper;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    private static final SparseIntArray emptyMapping = new SparseIntArray(0);

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> inflaters = new ArrayList<>(1);
        inflaters.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
        return inflaters;
    }
}
