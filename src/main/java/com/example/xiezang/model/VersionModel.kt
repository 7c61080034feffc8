package com.example.xiezang.model

class VersionModel {
    /**
     * 1 means a newer version is available.
     */
    var status: Int = 0
    var note: String? = null
    var version: String? = null
    var url: String? = null
    /**
     * "1" means the update is forced.
     */
    var forceUp: String? = null
    var otherUrl: String? = null
}
