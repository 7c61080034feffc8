package com.example.xiezang.myUtils

/**
 * The backend's addresses and the keys both sides of its protocol share (see OkClient.Sign).
 * The system property "xiezang.base" points the app at another backend, for example the one in
 * stubs/server; "xiezang.pay" does the same for the pay address.
 */
object Constant {
    /** Backend base, ending in "/": requests go to <base>WebAPI/<Controller>/<Method>. */
    @JvmField
    val baseUrl: String = System.getProperty("xiezang.base") ?: "http://api.sample-shop.example/"

    @JvmField
    val payUrl: String = System.getProperty("xiezang.pay") ?: "https://pay.shop.example/"

    /** Image host: the base for relative image paths in HTML the backend returns. */
    @JvmField
    val imageUrl: String = baseUrl

    fun getImageUrl(): String = imageUrl

    @JvmField
    val register_url: String = baseUrl + "Agreement/Register.html"

    @JvmField
    val ruler_url: String = baseUrl + "Agreement/Privacy.html"

    /** Base64 X.509 RSA public key; the method name is encrypted with it. */
    const val RSA_KRY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC8fpwi1A8vpztcvefsKxcRiEx7l7DMUDiHcDqkyxphai9Y35zqom+m4u698BVkT4AYZNWkfT4ED3Vj7ArC5Ye/vC0Ko5BuBU1qq9qZU0pY2APIrLvramh3xHvsRNjpR+gYhy27bXsmJVj0joeBQuGmFOUNbK0RYQaK3DwcvB2J5QIDAQAB"

    /** Signing key: sign = MD5(method + param + reqtime + API_KEY). */
    const val API_KEY = "rmt2B7XwfHrvlhTD93OvruQD"

    /** AES-128 key of the request's param and the answer's data (EncryptUtil). */
    const val AES_KEY = "5amsaai33mVTJ2iV"
}
