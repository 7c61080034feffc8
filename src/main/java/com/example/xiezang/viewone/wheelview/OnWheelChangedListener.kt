package com.example.xiezang.viewone.wheelview

/**
 * Told when the current item of a wheel changes.
 */
interface OnWheelChangedListener {
    fun onChanged(wheel: WheelView, oldValue: Int, newValue: Int)
}
