package server;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.UUID;

/**
 * description：外部服务的替代：IP 与城市查询（"var returnCitySN = {...};"，城市取自种子中的小表）
 * 和微信登录的 sns 接口（code 代表一个微信用户：同一 code 总是同一用户）
 */
public class Outside {

    /** The caller's address and its city, from the seed's table (longest matching prefix). */
    static String city(Req r) {
        String ip = r.ex.getRemoteAddress().getAddress().getHostAddress();
        State.IpCity found = null;
        for (State.IpCity c : r.st.seed.ipTable) {
            if (ip.startsWith(c.prefix) && (found == null || c.prefix.length() > found.prefix.length())) {
                found = c;
            }
        }
        return "var returnCitySN = " + Req.obj("cip", ip, "cid", found == null ? "CN" : found.code,
                "cname", found == null ? "未知" : found.city) + ";";
    }

    static String sns(Req r, String path) {
        if (path.equals("oauth2/access_token")) {
            String code = r.str("code");
            // Only code and appid are checked; secret and grant_type are ignored, unlike WeChat,
            // which refuses a wrong secret.
            if (code.isEmpty() || r.str("appid").isEmpty()) {
                return Req.obj("errcode", 40029, "errmsg", "invalid code").toString();
            }
            // The openid hashes the code, so a reused code yields the same user, whereas WeChat
            // accepts each code only once.
            String openid = "o" + hash(code).substring(0, 27);
            String token = UUID.randomUUID().toString().replace("-", "");
            r.st.wechatTokens.put(token, openid);
            return Req.obj("access_token", token, "expires_in", 7200, "refresh_token", UUID.randomUUID().toString().replace("-", ""),
                    "openid", openid, "scope", "snsapi_userinfo", "unionid", unionid(openid)).toString();
        }
        if (path.equals("userinfo")) {
            String openid = r.st.wechatTokens.get(r.str("access_token"));
            if (openid == null || !openid.equals(r.str("openid"))) {
                return Req.obj("errcode", 40001, "errmsg", "invalid credential").toString();
            }
            return Req.obj("openid", openid, "nickname", "微信用户" + openid.substring(openid.length() - 4),
                    "sex", (openid.charAt(1) % 2) + 1, "province", "", "city", "", "country", "CN",
                    "headimgurl", Files.img(r, "wx" + openid), "privilege", new String[0], "unionid", unionid(openid)).toString();
        }
        return Req.obj("errcode", 40066, "errmsg", "invalid url").toString();
    }

    static String unionid(String openid) {
        return "u" + hash("union:" + openid).substring(0, 27);
    }

    static String hash(String text) {
        try {
            return String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
