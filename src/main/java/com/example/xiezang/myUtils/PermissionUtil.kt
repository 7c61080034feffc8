/*
 * Checks whether an Activity already holds an Android permission and, if it does not, starts the
 * system request dialog and returns false. Each companion function follows the same
 * check-then-request pattern for one permission. A true result means the permission was already
 * granted. A false result means the answer will arrive later in the activity's
 * onRequestPermissionsResult, tagged with the request code passed here, so the caller has to wait
 * for that callback before acting. The class is never instantiated; everything is reached through
 * the companion object.
 */
package com.example.xiezang.myUtils

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

class PermissionUtil private constructor(){

    /**
     * Throwing here means the private constructor fails even when reached by reflection, so only
     * the companion members are usable.
     */
    init {
        throw UnsupportedOperationException("cannot be instantiated")
    }

    /**
     * These are request codes that requestPermissions hands back to onRequestPermissionsResult,
     * which uses them to tell requests apart. The values must therefore stay distinct from each
     * other and from the literal codes 103 and 105 used below.
     */
    companion object {
        const val WRITE_CONTACTS:Int=1
        const val GET_ACCOUNTS:Int=2
        const val READ_CONTACTS:Int=3
        const val READ_CALL_LOG:Int=4
        const val READ_PHONE_STATE:Int=5
        const val WRITE_CALL_LOG:Int=6
        const val RECORD_AUDIO:Int=19
        const val RECEIVE_SMS:Int=23
        const val SEND_SMS:Int=24
        const val INSTALL_PACKAGES:Int=25
        const val ALL:Int=998
        /**
         * Despite its name, this checks and requests only WRITE_EXTERNAL_STORAGE, under request
         * code 998.
         */
        fun ALL(activity: Activity?):Boolean{
            // The activity!! throws NullPointerException for a null activity before any check
            // happens; every function below does the same.
            val hasPermission=ContextCompat.checkSelfPermission(activity!!,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
            if (hasPermission== PackageManager.PERMISSION_GRANTED){
                return true
            }
            // The request is asynchronous, so false is returned right away, and the grant can only
            // be seen in the callback for code 998.
            ActivityCompat.requestPermissions(activity,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), ALL)
            return false
        }
        /**
         * The request code here is the literal 103 rather than a named constant, so any callback
         * matching must use that number.
         */
        fun CALL_PHONE(activity: Activity?):Boolean{

            val hasPermission= ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.CALL_PHONE)
            if (hasPermission!=PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CALL_PHONE),103)
                return false
            }
            return true
        }
        /**
         * The code passed is the READ_PHONE_STATE constant (5), not a constant named after this
         * function.
         */
        fun READ_PHONE(activity: Activity?):Boolean{
            val hasPermission= ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.READ_PHONE_STATE)
            if (hasPermission!=PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.READ_PHONE_STATE), READ_PHONE_STATE)
                return false
            }
            return true
        }
        /**
         * The request code here is the literal 105.
         */
        fun CAMERA(activity: Activity?):Boolean{
            val hasPermission= ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.CAMERA)
            if (hasPermission!=PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CAMERA),105)
                return false
            }
            return true
        }
        /**
         * Inside this function, INSTALL_PACKAGES in the argument list resolves to the Int constant
         * (25), not to the function itself. The same holds for the same-named functions below.
         */
        fun INSTALL_PACKAGES(activity: Activity?):Boolean{
            val hasPermission= ContextCompat.checkSelfPermission(activity!!, Manifest.permission.REQUEST_INSTALL_PACKAGES)
            if (hasPermission!= PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.REQUEST_INSTALL_PACKAGES), INSTALL_PACKAGES)
                return false
            }
            return true
        }
        fun RECORD_AUDIO(activity: Activity?):Boolean{
            val hasPermission = ContextCompat.checkSelfPermission(activity!!, Manifest.permission.RECORD_AUDIO)
            if (hasPermission!= PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.RECORD_AUDIO), RECORD_AUDIO)
                return false
            }
            return true
        }
        fun RECEIVE_SMS(activity: Activity?):Boolean{
            val hasPermission = ContextCompat.checkSelfPermission(activity!!, Manifest.permission.RECEIVE_SMS)
            if (hasPermission!= PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.RECEIVE_SMS), RECEIVE_SMS)
                return false
            }
            return true
        }
        fun SEND_SMS(activity: Activity?):Boolean{
            val hasPermission = ContextCompat.checkSelfPermission(activity!!, Manifest.permission.SEND_SMS)
            if (hasPermission!= PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.SEND_SMS), SEND_SMS)
                return false
            }
            return true
        }
        /**
         * The isEnough flag gives the same result as the early returns elsewhere: false exactly
         * when a request was started.
         */
        fun WRITE_CONTACTS(activity: Activity?):Boolean{
            var isEnough=true
            val hasPermission= ContextCompat.checkSelfPermission(activity!!, Manifest.permission.WRITE_CONTACTS)
            if (hasPermission!=PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.WRITE_CONTACTS), WRITE_CONTACTS)
                isEnough=false
            }
            return isEnough
        }
        fun GET_ACCOUNTS(activity: Activity?):Boolean{
            val hasPermission= ContextCompat.checkSelfPermission(activity!!, Manifest.permission.GET_ACCOUNTS)
            if (hasPermission!=PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.GET_ACCOUNTS), GET_ACCOUNTS)
                return false
            }
            return true
        }
        fun READ_CONTACTS(activity: Activity?):Boolean{
            val hasPermission= ContextCompat.checkSelfPermission(activity!!, Manifest.permission.READ_CONTACTS)
            if (hasPermission!=PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.READ_CONTACTS), READ_CONTACTS)
                return false
            }
            return true
        }
    }
}
