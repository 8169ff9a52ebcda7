package cn.bralavia.stepearn.api

object NetHelper {

    /**
     * Pairs keys[i] with values[i] into a request body map.
     */
    fun getHttpParams(keys: Array<String>, values: Array<Any?>): Map<String, Any?> = keys.zip(values).toMap()
}
