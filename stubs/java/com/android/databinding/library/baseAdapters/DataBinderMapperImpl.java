/*
 * Stand-in for the data-binding library's own mapper (not served); the app binds no layouts.
 */
package com.android.databinding.library.baseAdapters;

public class DataBinderMapperImpl extends android.databinding.DataBinderMapper {
}
