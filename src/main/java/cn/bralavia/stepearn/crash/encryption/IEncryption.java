package cn.bralavia.stepearn.crash.encryption;

/**
 * Text from encrypt(s, key) only decrypts with the same key. The one-argument overloads take no
 * key, so the implementing class supplies it. Every method can throw a checked Exception.
 */
public interface IEncryption {

    /**
     * 加密
     *
     * @param sourceString 需要加密的字符串
     * @return 加密后的字符串
     * @throws Exception 加密异常
     */
    String encrypt(String sourceString) throws Exception;

    /**
     * 加密
     *
     * @param sourceString 需要加密的字符串
     * @param key          加密使用的密钥
     * @return 加密后的字符串
     * @throws Exception 加密异常
     */
    String encrypt(String sourceString, String key) throws Exception;

    /**
     * 解密
     *
     * @param encryptedString 已经加密后的字符串
     * @return 解密后的字符串
     * @throws Exception 解密异常
     */
    String decrypt(String encryptedString) throws Exception;

    /**
     * 解密
     *
     * @param encryptedString 已经加密后的字符串
     * @param key             与之前使用的密钥必须一致
     * @return 解密后的字符串
     * @throws Exception 解密异常
     */
    String decrypt(String encryptedString, String key) throws Exception;
}
