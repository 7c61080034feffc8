/*
 * Reports an async result: success with a nullable value, or fail without detail.
 */
package com.example.xiezang.myUtils.okgo

interface OkGoCallback<T> {

    fun success(success: T?)

    fun fail()

}
