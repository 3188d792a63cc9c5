package server;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * description：账号：注册（个人、机构、微信）、验证码（短信和邮件写入日志）、登录、资料、密码、注销
 */
public class Accounts {

    static final SecureRandom RANDOM = new SecureRandom();

    static void register(Map<String, FarmerServer.Api> routes) {
        routes.put("user/phoneVerification", r -> sendCode(r, r.need("phone", "手机号"), "短信"));
        routes.put("user/emailVerification", r -> sendCode(r, r.need("email", "邮箱"), "邮件"));
        routes.put("user/verification", Accounts::checkCode);
        routes.put("user/checkUser", Accounts::checkUser);
        routes.put("user/register", Accounts::registerUser);
        routes.put("user/registerWeChat", Accounts::registerWeChat);
        routes.put("user/login", Accounts::login);
        routes.put("user/loginWeChat", Accounts::loginWeChat);
        routes.put("user/forgetPassword", Accounts::forgetPassword);
        routes.put("user/modifyPassword", Accounts::modifyPassword);
        routes.put("user/modifyPhoneOrEmail", Accounts::modifyPhoneOrEmail);
        routes.put("user/updatelInformation", Accounts::updateInformation);
        routes.put("user/uploadPictures", Accounts::uploadPicture);
        routes.put("user/personalInformation", r -> Req.arr(userJson(r, r.user())));
        routes.put("user/updateCanView", Accounts::updateCanView);
        routes.put("user/destroy", Accounts::destroy);
        routes.put("user/addTimeOfLogin", Accounts::addTimeOfLogin);
        routes.put("user/selectCountry", r -> places(r.st.seed.countries));
        routes.put("user/selectCity", r -> places(r.st.seed.cities));
    }

    /** SMS and e-mail are outside services: the code is written to the log. */
    static Object sendCode(Req r, String account, String how) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        r.st.codes.put(account, code);
        r.st.verified.remove(account);
        r.st.log("[" + how + "] " + account + ": 您的验证码是 " + code);
        return "";
    }

    static Object checkCode(Req r) {
        String account = r.need("account", "账号");
        String code = r.st.codes.get(account);
        if (code == null || !code.equals(r.str("verifi"))) {
            throw new Req.Fail("验证码错误");
        }
        r.st.codes.remove(account);
        r.st.verified.add(account);
        return "";
    }

    /** The account's code was checked; it is used up by the step it allows. */
    static void useVerified(Req r, String... accounts) {
        for (String account : accounts) {
            if (r.st.verified.remove(account)) {
                return;
            }
        }
        throw new Req.Fail("请先验证验证码");
    }

    static boolean taken(Req r, String account, State.User except) {
        State.User u = account.isEmpty() ? null : r.st.userByAccount(account);
        return u != null && u != except;
    }

    static Object checkUser(Req r) {
        if (taken(r, r.need("userName", "账号"), null)) {
            throw new Req.Fail(r.str("userType").equals("2") ? "该邮箱已注册" : "该手机号已注册");
        }
        return "";
    }

    static State.User newUser(Req r, int userType) {
        State.User u = new State.User();
        u.userId = r.st.id();
        u.userType = userType;
        u.phone = r.str("phone");
        u.email = r.str("email");
        u.userName = u.phone.isEmpty() ? u.email : u.phone;
        u.birthday = r.str("birthday");
        u.areacode = r.str("areacode").isEmpty() ? "0086" : r.str("areacode");
        u.createTime = State.now();
        r.st.users.put(u.userId, u);
        return u;
    }

    static Object registerUser(Req r) {
        String phone = r.str("phone"), email = r.str("email");
        int userType = r.num("userType", 1);
        if (phone.isEmpty() && email.isEmpty()) {
            throw new Req.Fail("请输入手机号或邮箱");
        }
        if (userType != 1 && userType != 3) {
            throw new Req.Fail("账号类型错误");
        }
        if (taken(r, phone, null) || taken(r, email, null)) {
            throw new Req.Fail("该账号已注册");
        }
        useVerified(r, phone, email);
        State.User u = newUser(r, userType);
        u.password = r.str("password");
        u.country = r.str("country");
        u.countryName = r.str("countryName");
        u.name = r.str("name");
        u.school = r.str("school");
        u.schoolType = r.num("schoolType", 0);
        if (userType == 3) {
            u.orgId = u.userId;
        }
        givePassword(r, u);
        return String.valueOf(u.userId);
    }

    /** An account made without a password gets one, sent by e-mail (or SMS) as a code is. */
    static void givePassword(Req r, State.User u) {
        if (u.password.isEmpty()) {
            u.password = String.format("%08d", RANDOM.nextInt(100000000));
            // Nothing is mailed or texted here: the new password is only passed to r.st.log, as
            // sendCode does with a verification code, so it has to be read from there to sign in.
            r.st.log((u.email.isEmpty() ? "[短信] " + u.phone : "[邮件] " + u.email) + ": 您的账号已开通，登录密码 " + u.password);
        }
    }

    /** Binds a WeChat identity to the phone or e-mail just verified, making the account if none. */
    static Object registerWeChat(Req r) {
        String unionid = r.need("unionid", "unionid");
        String account = r.str("phone").isEmpty() ? r.str("email") : r.str("phone");
        useVerified(r, account);
        State.User u = r.st.userByAccount(account);
        if (u == null) {
            u = newUser(r, 1);
            u.password = r.str("password");
            u.name = r.str("nickname");
            u.icon = r.str("headimgurl");
            u.sex = r.num("sex", 0);
            u.country = r.str("country");
            u.countryName = r.str("countryName");
        }
        u.unionid = unionid;
        return signIn(r, u, null);
    }

    static Object login(Req r) {
        if (r.str("type").equals("1")) {
            return signIn(r, r.user(), r.str("token"));
        }
        String account = r.need("user", "账号");
        int mode = r.num("userType", 3);
        boolean organization = r.str("accountType").equals("1");
        for (State.User u : r.st.users.values()) {
            String name = mode == 1 ? u.phone : mode == 2 ? u.email : u.userName;
            if (account.equals(name) && organization == (u.userType == 3 || u.userType == 4)) {
                if (!u.password.isEmpty() && u.password.equals(r.str("password"))) {
                    return signIn(r, u, null);
                }
                break;
            }
        }
        throw new Req.Fail("账号或密码错误");
    }

    static Object loginWeChat(Req r) {
        String unionid = r.need("unionid", "unionid");
        for (State.User u : r.st.users.values()) {
            if (unionid.equals(u.unionid)) {
                return signIn(r, u, null);
            }
        }
        throw new Req.Fail("该微信尚未绑定账号");
    }

    /** [{token, user}]: the token given (a sign-in by token) or a new one. */
    static Object signIn(Req r, State.User u, String token) {
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            State.Token t = new State.Token();
            t.userId = u.userId;
            t.created = System.currentTimeMillis();
            r.st.tokens.put(token, t);
        }
        r.st.loginDays.add(u.userId + ":" + State.today());
        return Req.arr(Req.obj("token", token, "user", userJson(r, u)));
    }

    static Object forgetPassword(Req r) {
        String account = r.need("userName", "账号");
        State.User u = r.st.userByAccount(account);
        if (u == null) {
            throw new Req.Fail("该账号未注册");
        }
        useVerified(r, account);
        u.password = r.need("password", "密码");
        return "";
    }

    static Object modifyPassword(Req r) {
        State.User u = r.user();
        if (r.str("type").equals("2")) {
            u.payPassword = r.need("password", "支付密码");
        } else {
            u.password = r.need("password", "密码");
        }
        return "";
    }

    static Object modifyPhoneOrEmail(Req r) {
        State.User u = r.user();
        String num = r.need("num", "手机号或邮箱");
        if (taken(r, num, u)) {
            throw new Req.Fail("该账号已被绑定");
        }
        useVerified(r, num);
        if (r.str("type").equals("1")) {
            u.phone = num;
            u.areacode = r.str("areacode").isEmpty() ? u.areacode : r.str("areacode");
        } else {
            u.email = num;
        }
        if (u.userName.isEmpty() || taken(r, u.userName, u)) {
            u.userName = num;
        }
        return "";
    }

    static Object updateInformation(Req r) {
        State.User u = r.user();
        u.icon = r.str("iconUrl");
        u.name = r.str("name");
        u.address = r.str("address");
        u.sex = r.num("sex", u.sex);
        u.interest = r.str("interest");
        u.birthday = r.str("birthday");
        u.countryName = r.str("countryName");
        u.country = r.str("country");
        return "";
    }

    static Object uploadPicture(Req r) {
        r.user();
        Object[] file = r.files.get("pic");
        if (file == null) {
            throw new Req.Fail("请选择图片");
        }
        return Files.upload(r, file);
    }

    static Object updateCanView(Req r) {
        r.user().canview = r.num("canview", 1) == 0 ? 0 : 1;
        return "";
    }

    static Object destroy(Req r) {
        r.st.removeUser(r.user());
        return "";
    }

    /** The app leaving the foreground or signing out: the session's city and time. */
    static Object addTimeOfLogin(Req r) {
        State.User u = r.user();
        System.out.println("[session] user " + u.userId + " at " + State.now() + " in " + r.str("loginadd"));
        return "";
    }

    static Object places(List<State.Place> list) {
        return Req.GSON.toJsonTree(list);
    }

    // ---- the user as UserBean, with the reading totals ----

    static JsonObject userJson(Req r, State.User u) {
        double[] totals = Shelf.totals(r.st, u.userId);
        boolean plan = u.allbooksEnd > System.currentTimeMillis();
        return Req.obj("userId", u.userId, "userName", u.userName, "name", u.name, "iconUrl", u.icon,
                "phone", u.phone, "email", u.email, "sex", u.sex, "address", u.address, "country", u.country,
                "countryName", u.countryName, "interest", u.interest, "birthday", u.birthday,
                "userType", u.userType, "virtualCurrency", u.virtualCurrency, "score", u.score,
                "ranking", ranking(r.st, u, totals[0]), "readTime", totals[0], "readThrough", (int) totals[1],
                "wordCount", (int) totals[2], "canview", u.canview, "allbooks", plan ? 1 : 0,
                "endtime", u.allbooksEnd == 0 ? "" : State.format(u.allbooksEnd));
    }

    /** The share of other users who read less time, in percent. */
    static String ranking(State st, State.User u, double readTime) {
        List<State.User> others = new ArrayList<>(st.users.values());
        others.remove(u);
        if (others.isEmpty()) {
            return "100";
        }
        long less = others.stream().filter(o -> Shelf.totals(st, o.userId)[0] < readTime).count();
        return String.valueOf(less * 100 / others.size());
    }
}
