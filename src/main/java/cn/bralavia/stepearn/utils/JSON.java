package cn.bralavia.stepearn.utils;

/**
 * Log text for any object: fastjson serialises it, JsonHandleUtils indents it.
 */
public class JSON {

    public static String format(Object object) {
        return JsonHandleUtils.jsonHandle(com.alibaba.fastjson.JSON.toJSONString(object));
    }
}
