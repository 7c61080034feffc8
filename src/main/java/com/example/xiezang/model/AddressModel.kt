/*
 * Holds one address record as mutable nullable string fields; being Serializable, an instance can
 * pass through Java serialization.
 */
package com.example.xiezang.model

import java.io.Serializable

class AddressModel : Serializable {
    var id: String? = null
    var u_id: String? = null
    var u_sj: String? = null
    var u_name: String? = null
    var u_addrPro: String? = null
    var u_addrCity: String? = null
    var u_addrCounty: String? = null
    var u_dz: String? = null
    var cityname: String? = null
}
