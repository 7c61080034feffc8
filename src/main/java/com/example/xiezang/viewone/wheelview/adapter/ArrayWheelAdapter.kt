package com.example.xiezang.viewone.wheelview.adapter

import android.content.Context

/**
 * The items of a WheelView, taken from an array; an item is shown as its toString().
 */
class ArrayWheelAdapter<T>(val context: Context, private val items: Array<T>) {
    fun getItemsCount(): Int = items.size

    fun getItemText(index: Int): CharSequence? {
        if (index < 0 || index >= items.size) return null
        return items[index]?.toString()
    }
}
