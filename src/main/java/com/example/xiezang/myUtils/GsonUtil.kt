/*
 * Wraps Gson conversions between objects and JSON text as companion functions, each creating its
 * own Gson instance so no state is shared between calls. toJson and both fromJsonToObject
 * overloads catch any exception, print its stack trace and return null. The javabean, list and map
 * converters and JSONArrayToList let Gson exceptions reach the caller.
 */
package com.example.xiezang.myUtils

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type
import java.util.ArrayList

/**
 * 解析json的工具类
 */
class GsonUtil private constructor() {

    private fun test() {
        val result: String = Gson().fromJson<List<Any>>("", object : TypeToken<List<Any>>() {

        }.type) as String

    }

    companion object {

        /*
        对象 -> json字符串
         */
        fun toJson(obj: Any?): String? {
            // Stays null if serialization throws, so callers must check for null rather than
            // catch.
            var stringJson: String? = null
            try {
                stringJson = Gson().toJson(obj)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return stringJson
        }

        /**
         * Takes a reflective Type, which can describe generic targets such as a TypeToken type;
         * returns null on a parse failure.
         */
        fun fromJsonToObject(str: String?, type: Type?): Any? {
            var o: Any? = null
            try {
                o = Gson().fromJson<Any>(str, type)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return o
        }

        /*
        字符串 -》 Object
         */
        fun fromJsonToObject(str: String?, type: Class<*>?): Any? {
            var o: Any? = null
            try {
                o = Gson().fromJson(str, type)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return o
        }

        /*
        使用谷歌的解析方法将JavaBean转成json
         */
        fun javabeanToJson(obj: Any?): String {
            // No try/catch here, so a Gson failure propagates; a null argument yields the text
            // "null".
            return Gson().toJson(obj)
        }

        /*
        使用谷歌的解析方法将list转成json
         */
        fun listToJson(list: List<Any>?): String {
            return Gson().toJson(list)
        }

        /*
        使用谷歌的解析方法将map转成json
         */
        fun mapToJson(map: Map<String, String>?): String {
            return Gson().toJson(map)
        }

        /*
        使用谷歌的解析方法将map转成json
         */
        fun mapToJson1(map: Map<String, Any>): String {
            return Gson().toJson(map)
        }

        /*
        将jsonArray 转成 List
         */
        fun <T> JSONArrayToList(array: JsonArray, cls: Class<T>?): List<T> {
            // One Gson serves every element, and the list keeps the array's order; an empty array
            // gives an empty list.
            val gson = Gson()
            val list = ArrayList<T>()
            for (elem in array) {
                // Each element is deserialized on its own, so one bad element throws and aborts
                // the whole conversion.
                list.add(gson.fromJson(elem, cls))
            }
            return list

        }


    }
}
