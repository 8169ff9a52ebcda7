// Backend stand-in: replaces the app's server, which cannot be had here (see README, stubs/).
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stands in for the app's backend: an in-memory server on the JDK's HttpServer (127.0.0.1, free port) that answers
 * every ApiService route and TokenInterceptor's refresh with the envelope {status, errorMsg, data}.
 * A launcher or test points the app at it by setting, before TokenInterceptor is first used (it copies the
 * base URL once): Contacts.DEV_BASE_URL = baseUrl(); Contacts.DEV_BASE_URL_NO_LINE = baseUrl()
 * without its trailing "/"; Contacts.SHARE_URL = baseUrl() + SHARE_PATH; Contacts.ZHUAN_QIAN_URL =
 * baseUrl() + EARN_GUIDE_PATH.
 */
public class BackendServer {
    public static final String SHARE_PATH = "download/index.html#/download";
    public static final String EARN_GUIDE_PATH = "download/index.html#/introduce";

    static final int GOLD_TO_MONEY = 1000, STEP_TO_GOLD = 10, MAX_CONVERSION_STEPS = 5000, NEW_USER_REWARD = 1000,
            INVITE_REWARD = 500, READ_NEWS_REWARD = 20, DAILY_NEWS_MAX = 20, DEFAULT_TARGET_STEP = 20000, PAGE = 10,
            MAX_CARDS = 3;
    static final int[] SIGN_GOLD = {10, 20, 30, 40, 50, 60, 100};
    /** Target-step ladder of a day: {steps, gold}. */
    static final int[][] LADDER = {{1, 10}, {1000, 20}, {3000, 30}, {5000, 50}, {8000, 80}, {10000, 100},
            {15000, 150}, {20000, 200}};

    /** A VIP level, reached at {@code golds} earned in all; serialised as the app's VipInfo. */
    record Vip(int level, int golds, int minLuckGold, int maxLuckGold, int stepReward, int browseNewsReward,
               int attendanceReward) {}

    static final Vip[] VIPS = {new Vip(0, 0, 5, 30, 0, READ_NEWS_REWARD, 0), new Vip(1, 2000, 10, 40, 10, 25, 5),
            new Vip(2, 10000, 15, 50, 20, 30, 10), new Vip(3, 50000, 20, 80, 30, 40, 20),
            new Vip(4, 200000, 30, 100, 50, 50, 30)};

    record Task(int id, String name, String desc, int reward, int target, boolean daily) {}

    static final Task[] TASKS = {new Task(1, "绑定手机号", "绑定手机号，账户更安全", 200, 1, false),
            new Task(2, "阅读资讯", "每天阅读5篇资讯", 100, 5, true),
            new Task(3, "设置目标步数", "设定每天的目标步数", 100, 1, false),
            new Task(4, "邀请好友", "好友填写你的邀请码", 500, 1, false),
            new Task(5, "填写邀请码", "填写好友的邀请码", 200, 1, false),
            new Task(6, "完善身体数据", "填写性别、年龄、身高和体重", 100, 1, false),
            new Task(7, "绑定微信", "绑定微信，登录更方便", 200, 1, false),
            new Task(8, "开启签到提醒", "每天12点提醒签到", 100, 1, false),
            new Task(9, "首次提现", "完成一次金币提现", 300, 1, false),
            new Task(10, "每日分享", "分享给微信好友", 50, 1, true)};

    record Rule(int ruleId, int withdrawMoney, boolean newcomers) {}

    static final Rule[] RULES = {new Rule(1, 1, true), new Rule(2, 5, false), new Rule(3, 10, false),
            new Rule(4, 20, false), new Rule(5, 50, false)};

    static final String[][] CHANNELS = {{"recommend", "推荐"}, {"health", "健康"}, {"sport", "运动"}, {"tech", "科技"},
            {"fun", "娱乐"}};
    static final String[] HEADLINES = {"每天走一万步，身体会发生哪些变化", "饭后散步多久最合适", "快走和慢跑，哪个更减脂",
            "久坐族的五个拉伸动作", "冬季户外运动要注意什么", "走路姿势不对，膝盖最受伤", "睡前运动会影响睡眠吗",
            "如何科学制定每日步数目标", "运动后补水的正确方法", "一双合适的跑鞋怎么选"};
    static final int ARTICLES_PER_CHANNEL = 30;

    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    interface Handler {
        Object handle(Req r);
    }

    /** auth: N = none, O = optional (anonymous without Authorization), T = a valid access token. */
    record Route(char auth, Handler handler) {}

    record Tok(User user, Instant expires) {}

    record Sms(String code, Instant expires) {}

    record Blob(String type, byte[] data) {}

    /** A refused request: HTTP code, envelope status and message. */
    static final class Refused extends RuntimeException {
        final int http, status;

        Refused(int http, int status, String msg) {
            super(msg);
            this.http = http;
            this.status = status;
        }
    }

    static Refused no(String msg) {
        return new Refused(200, 400, msg);
    }

    static final class Req {
        final HttpExchange ex;
        final Map<String, String> query = new HashMap<>();
        final byte[] body;
        User user;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            body = ex.getRequestBody().readAllBytes();
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) for (String p : raw.split("&")) {
                int i = p.indexOf('=');
                if (i > 0) query.put(URLDecoder.decode(p.substring(0, i), UTF_8), URLDecoder.decode(p.substring(i + 1), UTF_8));
            }
        }

        String q(String key) {
            return query.get(key);
        }

        JsonObject json() {
            return body.length == 0 ? new JsonObject() : JsonParser.parseString(new String(body, UTF_8)).getAsJsonObject();
        }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private final Map<String, Route> routes = new HashMap<>();
    private final List<User> users = new ArrayList<>();
    private final Map<String, Tok> access = new HashMap<>();
    private final Map<String, User> refresh = new HashMap<>();
    private final Map<String, Sms> sms = new HashMap<>();
    private final Map<String, Blob> blobs = new ConcurrentHashMap<>();
    private final List<String> failing = new ArrayList<>();
    private final Map<String, String> refusing = new HashMap<>();
    private int seq;
    private HttpServer server;

    public BackendServer() {
        routes();
    }

    public BackendServer start() {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return this;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The last SMS code issued to the phone and not yet used, or null. */
    public synchronized String smsCode(String phone) {
        Sms s = sms.get(phone);
        return s == null ? null : s.code();
    }

    /** Makes every access token of the user with this phone expired; the refresh tokens stay valid. */
    public synchronized void expireAccessToken(String phone) {
        access.replaceAll((k, t) -> phone.equals(t.user().phone) ? new Tok(t.user(), Instant.EPOCH) : t);
    }

    /** Makes the next request to the route (e.g. "GET api/app/user") fail with HTTP 500. */
    public synchronized void failNext(String route) {
        failing.add(route);
    }

    /** Makes the next request to the route answer HTTP 200 with status 400 and the message. */
    public synchronized void refuseNext(String route, String msg) {
        refusing.put(route, msg);
    }

    public static void main(String[] args) {
        System.out.println(new BackendServer().start().baseUrl());
    }

    private void on(String key, char auth, Handler h) {
        routes.put(key, new Route(auth, h));
    }

    private void routes() {
        // account
        on("GET api/public/web/refresh-token", 'N', r -> {
            User u = refresh.get(r.q("refreshToken"));
            if (u == null) throw new Refused(401, 401, "登录已过期，请重新登录");
            return issue(u);
        });
        on("GET api/public/web/sms", 'N', r -> {
            String phone = r.q("phoneNumber");
            if (phone == null || !phone.matches("1\\d{10}")) throw no("手机号格式不正确");
            String code = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000));
            sms.put(phone, new Sms(code, Instant.now().plus(5, ChronoUnit.MINUTES)));
            System.out.println("[backend] SMS code for " + phone + ": " + code);
            return null;
        });
        on("POST api/public/app/login-sms", 'N', r -> {
            String phone = str(r.json(), "phoneNumber");
            checkSms(phone, str(r.json(), "smsCode"));
            User u = users.stream().filter(x -> phone.equals(x.phone)).findFirst().orElse(null);
            if (u == null) (u = newUser()).phone = phone;
            return issue(u);
        });
        on("GET api/public/app/login-wx", 'N', r -> {
            String code = r.q("code");
            if (code == null || code.isEmpty()) throw no("微信授权失败");
            User u = users.stream().filter(x -> code.equals(x.wx)).findFirst().orElse(null);
            if (u == null) (u = newUser()).wx = code;
            return issue(u);
        });
        on("GET api/app/user", 'T', r -> userInfo(r.user));
        on("PUT api/app/user", 'T', r -> {
            JsonObject b = r.json();
            if (b.has("nickname")) r.user.nickname = str(b, "nickname");
            if (b.has("iconUrl")) r.user.iconUrl = str(b, "iconUrl");
            return userInfo(r.user);
        });
        on("GET api/app/user/logout", 'T', r -> {
            access.values().removeIf(t -> t.user() == r.user);
            refresh.values().removeIf(u -> u == r.user);
            return null;
        });
        on("PUT api/app/user/phone", 'T', r -> {
            String phone = str(r.json(), "phoneNumber");
            checkSms(phone, str(r.json(), "smsCode"));
            if (users.stream().anyMatch(x -> x != r.user && phone.equals(x.phone))) throw no("该手机号已绑定其他账号");
            r.user.phone = phone;
            return null;
        });
        on("GET api/app/user/wx", 'T', r -> {
            String code = r.q("code");
            if (code == null || code.isEmpty()) throw no("微信授权失败");
            if (users.stream().anyMatch(x -> x != r.user && code.equals(x.wx))) throw no("该微信已绑定其他账号");
            r.user.wx = code;
            return null;
        });
        on("GET api/app/user/invite-info", 'T', r -> {
            User u = r.user;
            return m("steps", u.totalSteps(), "days", u.days.values().stream().filter(d -> d.step > 0).count(),
                    "inviteCode", u.inviteCode, "walkTime", u.days.values().stream().mapToInt(d -> d.walkTime).sum(),
                    "calorie", fmt("%.1f", u.days.values().stream().mapToDouble(d -> d.calorie).sum()),
                    "distance", fmt("%.2f", u.days.values().stream().mapToDouble(d -> d.distance).sum()));
        });
        on("PUT api/app/user/to-be-invited", 'T', r -> {
            String code = r.q("inviteCode");
            if (r.user.acceptInvited) throw no("您已填写过邀请码");
            if (r.user.inviteCode.equalsIgnoreCase(code)) throw no("不能填写自己的邀请码");
            User inviter = users.stream().filter(x -> x.inviteCode.equalsIgnoreCase(code)).findFirst()
                    .orElseThrow(() -> no("邀请码不存在"));
            r.user.acceptInvited = true;
            inviter.invited++;
            inviter.add(INVITE_REWARD, "邀请好友奖励");
            return null;
        });
        on("GET api/app/user/user-body-data", 'T', r -> m("gender", r.user.gender, "age", r.user.age,
                "stature", r.user.stature, "weight", r.user.weight, "targetStep", r.user.targetStep, "bmi", r.user.bmi));
        on("POST api/app/user/user-body-data", 'T', r -> {
            JsonObject b = r.json();
            User u = r.user;
            if (b.has("gender")) u.gender = b.get("gender").getAsInt();
            if (b.has("age")) u.age = b.get("age").getAsInt();
            if (b.has("stature")) u.stature = b.get("stature").getAsInt();
            if (b.has("weight")) u.weight = b.get("weight").getAsInt();
            if (b.has("targetStep")) u.targetStep = b.get("targetStep").getAsInt();
            if (b.has("bmi")) u.bmi = b.get("bmi").getAsDouble();
            u.bodySet |= b.has("gender") || b.has("age") || b.has("stature") || b.has("weight");
            return null;
        });
        on("POST api/app/file/upload/img", 'T', this::upload);
        // bank cards and withdrawal
        on("POST api/app/user/bind-bank-card", 'T', r -> {
            if (r.user.cards.size() >= MAX_CARDS) throw no("最多只能绑定" + MAX_CARDS + "张银行卡");
            User.Card c = new User.Card();
            c.id = ++seq;
            fill(c, r.json());
            r.user.cards.add(c);
            return null;
        });
        on("PUT api/app/user/bind-bank-card", 'T', r -> {
            fill(card(r.user, r.json().get("id").getAsInt()), r.json());
            return null;
        });
        on("DELETE api/app/user/bind-bank-card", 'T', r -> {
            r.user.cards.remove(card(r.user, Integer.parseInt(r.q("id"))));
            return null;
        });
        on("GET api/app/withdraw/rule", 'T', r -> m("bankLists", r.user.cards, "accountGold", r.user.gold,
                "money", money(r.user.gold), "ruleList", Arrays.stream(RULES).map(x -> m("ruleId", x.ruleId(),
                        "withdrawMoney", x.withdrawMoney(), "golds", x.withdrawMoney() * GOLD_TO_MONEY,
                        "newcomers", x.newcomers(), "canUseNewcomers", x.newcomers() && !r.user.usedNewcomer))
                        .collect(Collectors.toList())));
        on("POST api/app/withdraw", 'T', r -> {
            User u = r.user;
            JsonObject b = r.json();
            User.Card c = card(u, b.get("bankCardId").getAsInt());
            Rule rule = Arrays.stream(RULES).filter(x -> x.ruleId() == b.get("withRuleId").getAsInt()).findFirst()
                    .orElseThrow(() -> no("提现金额不存在"));
            if (rule.newcomers() && u.usedNewcomer) throw no("新人专享提现仅限一次");
            int golds = rule.withdrawMoney() * GOLD_TO_MONEY;
            if (u.gold < golds) throw no("金币不足");
            u.usedNewcomer |= rule.newcomers();
            u.add(-golds, "提现" + rule.withdrawMoney() + "元");
            u.withdrawals.add(0, m("id", ++seq, "withdrawGold", golds, "withdrawMoney", (double) rule.withdrawMoney(),
                    "withdrawStatus", "WAIT", "createTime", LocalDateTime.now().format(DATE_TIME),
                    "bankCardId", c.id, "cardNum", c.cardNum));
            return null;
        });
        on("GET api/app/withdraw", 'T', r -> {
            int size = r.q("pageSize") == null ? PAGE : Integer.parseInt(r.q("pageSize"));
            return m("elements", page(r.user.withdrawals, Integer.parseInt(r.q("pageIndex")), size));
        });
        // gold
        on("GET api/app/account/gold", 'O', r -> wallet(r.user));
        on("GET api/app/account/gold/wallet", 'T', r -> wallet(r.user));
        on("GET api/app/account/gold/record", 'T', r -> goldRecord(r.user));
        on("GET api/app/vip/rule", 'T', r -> vipRule(r.user));
        // steps
        on("PUT api/app/step", 'T', r -> {
            JsonObject b = r.json();
            User.Day d = r.user.today();
            d.step = Integer.parseInt(str(b, "step"));
            d.walkTime = Integer.parseInt(str(b, "walkTime"));
            d.calorie = Double.parseDouble(str(b, "calorie"));
            d.distance = Double.parseDouble(str(b, "distance"));
            return null;
        });
        on("GET api/app/step/exchange-gold", 'T', r -> {
            int gold = exchangeableGold(r.user);
            return m("canExchange", gold > 0, "exchangeGold", gold, "exchangeStep", gold * STEP_TO_GOLD);
        });
        on("PUT api/app/step/exchange-gold", 'T', r -> {
            int gold = exchangeableGold(r.user);
            if (gold == 0) throw no("暂无可兑换的步数");
            r.user.today().converted += gold * STEP_TO_GOLD;
            r.user.add(gold, "步数兑换");
            return m("stepConvertGoldVO", m("exchangeGold", gold, "exchangeStep", gold * STEP_TO_GOLD),
                    "userGoldVO", goldVO(r.user));
        });
        on("GET api/app/step/next-target-step-reward", 'T', r -> {
            int i = Math.min(r.user.today().ladder, LADDER.length - 1);
            return m("rewardGold", ladderReward(r.user, i), "targetSteps", LADDER[i][0]);
        });
        on("GET api/app/step/has-target-reward", 'T', r -> m("hasReward", hasTargetReward(r.user)));
        on("GET api/app/step/receive-target-reward", 'T', r -> {
            if (!hasTargetReward(r.user)) throw no("还未达到目标步数");
            int reward = ladderReward(r.user, r.user.today().ladder++);
            r.user.add(reward, "目标步数奖励");
            return m("reward", reward, "userGoldVO", goldVO(r.user));
        });
        on("GET api/app/step/record", 'T', r -> stepRecord(r.user));
        on("GET api/public/luck-gold", 'O', r -> r.user == null ? List.of()
                : luckPool(r.user).stream().map(String::valueOf).collect(Collectors.toList()));
        on("GET api/app/receive-luck-gold", 'T', r -> {
            int gold = Integer.parseInt(r.q("gold"));
            if (!luckPool(r.user).remove(Integer.valueOf(gold))) throw no("该金币已被领取");
            r.user.add(gold, "锦鲤金币");
            return m("goldVO", goldVO(r.user), "luckGoldPool", r.user.luckPool);
        });
        // attendance and tasks
        on("GET api/app/attendance", 'O', r -> signRecord(r.user));
        on("PUT api/app/attendance", 'T', r -> {
            User u = r.user;
            LocalDate today = LocalDate.now();
            if (today.equals(u.lastSign)) throw no("今天已经签到过了");
            u.streak = today.minusDays(1).equals(u.lastSign) ? u.streak + 1 : 1;
            u.lastSign = today;
            int gold = signGold(u, (u.streak - 1) % 7 + 1);
            u.add(gold, "签到奖励");
            return m("attendanceDays", u.streak, "gold", gold);
        });
        on("GET api/app/attendance/remind", 'T', r -> {
            r.user.attendanceReminder = true;
            return null;
        });
        on("GET api/app/attendance/remind/close", 'T', r -> {
            r.user.attendanceReminder = false;
            return null;
        });
        on("GET api/app/task", 'O', r -> tasks(r.user));
        on("PUT api/app/task", 'T', r -> {
            Task t = Arrays.stream(TASKS).filter(x -> String.valueOf(x.id()).equals(r.q("taskId"))).findFirst()
                    .orElseThrow(() -> no("任务不存在"));
            if (claimed(r.user, t)) throw no("奖励已领取");
            if (progress(r.user, t.id()) < t.target()) throw no("任务还未完成");
            r.user.claimed.put(t.id(), LocalDate.now());
            r.user.add(t.reward(), t.name() + "奖励");
            return !t.daily();
        });
        on("GET api/app/task/user-share", 'T', r -> {
            r.user.today().shares++;
            return null;
        });
        on("PUT api/app/news/receive-browse-news-reward", 'T', r -> {
            User.Day d = r.user.today();
            if (d.news >= DAILY_NEWS_MAX) throw no("今日阅读奖励已领完");
            d.news++;
            int gold = vip(r.user).browseNewsReward();
            r.user.add(gold, "阅读资讯奖励");
            return m("incomeGold", gold, "currentGold", r.user.gold, "money", money(r.user.gold));
        });
        // public data
        on("GET api/public/global", 'N', r -> m("goldToMoneyRatio", "" + GOLD_TO_MONEY, "inviteReward", "" + INVITE_REWARD,
                "maxConversionSteps", "" + MAX_CONVERSION_STEPS, "newUserReward", "" + NEW_USER_REWARD,
                "readNewsReward", "" + READ_NEWS_REWARD, "stepToGoldRatio", "" + STEP_TO_GOLD));
        on("GET api/public/global/ad", 'N', r -> List.of(m("title", "走路也能赚金币", "picUrl", baseUrl() + "img/ad_1.png"),
                m("title", "每日签到领好礼", "picUrl", baseUrl() + "img/ad_2.png"),
                m("title", "读资讯赚金币", "picUrl", baseUrl() + "img/ad_3.png")));
        on("GET api/public/global/user-center-ad", 'N', r -> m("title", "赚钱攻略",
                "picUrl", baseUrl() + "img/ad_user_center.png", "linkUrl", baseUrl() + EARN_GUIDE_PATH));
        on("GET api/public/global/question", 'N', r -> List.of(
                m("title", "金币说明", "list", List.of(
                        m("question", "如何获得金币？", "answer", "步数兑换、签到、完成任务、阅读资讯和领取锦鲤金币都能获得金币。"),
                        m("question", "步数如何兑换金币？", "answer", "每" + STEP_TO_GOLD + "步兑换1金币，每次最多使用"
                                + MAX_CONVERSION_STEPS + "步。"))),
                m("title", "提现说明", "list", List.of(
                        m("question", "金币如何换算成现金？", "answer", GOLD_TO_MONEY + "金币 = 1元。"),
                        m("question", "最多可以绑定几张银行卡？", "answer", "最多可以绑定" + MAX_CARDS + "张银行卡。")))));
        on("GET api/public/global/vip-rule-description", 'N', r -> "<h3>VIP等级说明</h3><ul>" + Arrays.stream(VIPS)
                .map(v -> "<li>VIP" + v.level() + "：累计获得" + v.golds() + "金币，锦鲤金币" + v.minLuckGold() + "-"
                        + v.maxLuckGold() + "，每篇资讯" + v.browseNewsReward() + "金币</li>").collect(Collectors.joining())
                + "</ul>");
        on("GET api/public/app/protocol/private", 'N', r -> "<h3>隐私政策</h3><p>我们仅收集提供计步、金币和提现服务所需的信息：手机号、步数、身体数据和银行卡信息。</p>");
        on("GET api/public/app/protocol/service", 'N', r -> "<h3>服务协议</h3><p>用户通过走路、签到、完成任务获得金币，" + GOLD_TO_MONEY + "金币可兑换1元并提现到本人银行卡。</p>");
        on("GET api/public/app/android", 'N', r -> m("versionCode", 1, "version", "1.0", "androidApkPath",
                baseUrl() + "download/stepearn.apk", "content", "<p>当前版本</p>", "forceUpdate", false, "isForceUpdate", false));
        on("GET api/public/news/tab", 'N', r -> Arrays.stream(CHANNELS).map(c -> m("channelId", c[0], "name", c[1]))
                .collect(Collectors.toList()));
        on("GET api/public/news", 'N', r -> {
            int ch = channel(r.q("channelId"));
            List<Object> all = new ArrayList<>();
            for (int k = 0; k < ARTICLES_PER_CHANNEL; k++) all.add(article(ch, k));
            return m("elements", page(all, Integer.parseInt(r.q("pageIndex")), PAGE));
        });
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            String key = ex.getRequestMethod() + " " + path;
            Route route = routes.get(key);
            if (route == null) {
                serveStatic(ex, path);
                return;
            }
            Req req = new Req(ex);
            int http = 200;
            Map<String, Object> env;
            synchronized (this) {
                try {
                    if (failing.remove(key)) throw new Refused(500, 500, "服务器繁忙");
                    String refusal = refusing.remove(key);
                    if (refusal != null) throw no(refusal);
                    if (route.auth() != 'N') req.user = authenticate(ex, route.auth(), path);
                    env = m("status", 200, "errorMsg", "", "data", route.handler().handle(req));
                } catch (Refused e) {
                    http = e.http;
                    env = m("status", e.status, "errorMsg", e.getMessage());
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    http = 500;
                    env = m("status", 500, "errorMsg", "服务器错误：" + e);
                }
            }
            send(ex, http, "application/json;charset=utf-8", gson.toJson(env).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    /** A missing Authorization header is anonymous on 'O' routes; any other missing/unknown/expired token is a 401. */
    private User authenticate(HttpExchange ex, char auth, String path) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        if (h == null && auth == 'O') return null;
        Tok t = access.get(h == null ? "" : h.replaceFirst("^Bearer ", "").trim());
        if (t != null && t.expires().isAfter(Instant.now())) return t.user();
        // an unknown token gets a 2xx with status 401 on the step upload (an expired one still refreshes)
        if (t == null && path.equals("api/app/step")) throw new Refused(200, 401, "未登录");
        throw new Refused(401, 401, "登录已过期，请重新登录");
    }

    private void serveStatic(HttpExchange ex, String path) throws IOException {
        Matcher news = Pattern.compile("news/(\\w+)/(\\d+)\\.html").matcher(path);
        Blob b = blobs.get(path);
        if (b == null && path.matches("img/\\w+\\.png")) blobs.put(path, b = new Blob("image/png", png(path)));
        if (b == null && path.equals("download/index.html")) b = new Blob("text/html;charset=utf-8", downloadPage());
        if (b == null && news.matches()) b = new Blob("text/html;charset=utf-8", articlePage(channel(news.group(1)),
                Integer.parseInt(news.group(2))));
        if (b == null) send(ex, 404, "text/plain", "Not Found".getBytes(UTF_8));
        else send(ex, 200, b.type(), b.data());
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }

    /** Multipart parts named "files" are stored and served back under upload/. */
    private Object upload(Req r) {
        String ct = r.ex.getRequestHeaders().getFirst("Content-Type");
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct == null ? "" : ct);
        if (!bm.find()) throw no("图片上传失败");
        List<String> urls = new ArrayList<>();
        for (String part : new String(r.body, ISO_8859_1).split(Pattern.quote("--" + bm.group(1)))) {
            int sep = part.indexOf("\r\n\r\n");
            if (sep < 0 || !part.substring(0, sep).contains("name=\"files\"")) continue;
            String head = part.substring(0, sep);
            Matcher type = Pattern.compile("(?i)content-type:\\s*(\\S+)").matcher(head);
            Matcher ext = Pattern.compile("filename=\"[^\"]*?(\\.\\w+)?\"").matcher(head);
            String name = "upload/" + ++seq + (ext.find() && ext.group(1) != null ? ext.group(1) : "");
            blobs.put(name, new Blob(type.find() ? type.group(1) : "application/octet-stream",
                    part.substring(sep + 4, part.length() - 2).getBytes(ISO_8859_1)));
            urls.add(baseUrl() + name);
        }
        return urls;
    }

    // ---- state ----

    private User newUser() {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder code = new StringBuilder();
        while (code.length() < 6 || users.stream().anyMatch(u -> u.inviteCode.contentEquals(code))) {
            if (code.length() == 6) code.setLength(0);
            code.append(chars.charAt(random.nextInt(chars.length())));
        }
        User u = new User(code.toString());
        u.add(NEW_USER_REWARD, "新用户注册奖励");
        users.add(u);
        return u;
    }

    private Map<String, Object> issue(User u) {
        String a = java.util.UUID.randomUUID().toString().replace("-", ""), rt = java.util.UUID.randomUUID().toString();
        access.put(a, new Tok(u, Instant.now().plus(2, ChronoUnit.HOURS)));
        refresh.put(rt, u);
        return m("access_token", a, "refresh_token", rt);
    }

    private void checkSms(String phone, String code) {
        Sms s = sms.get(phone);
        if (s == null || Instant.now().isAfter(s.expires())) throw no("验证码已过期，请重新获取");
        if (!s.code().equals(code)) throw no("验证码错误");
        sms.remove(phone);
    }

    private Map<String, Object> userInfo(User u) {
        return m("userGoldVO", goldVO(u), "phoneNumber", u.phone, "nickname", u.nickname, "iconUrl", u.iconUrl,
                "inviteCode", u.inviteCode, "vipLevel", "" + vip(u).level(), "hasBindWX", u.wx != null,
                "hasBindPhone", u.phone != null, "acceptInvited", u.acceptInvited, "attendanceReminder", u.attendanceReminder);
    }

    static double money(long gold) {
        return BigDecimal.valueOf(gold).divide(BigDecimal.valueOf(GOLD_TO_MONEY), 2, RoundingMode.DOWN).doubleValue();
    }

    private static Map<String, Object> goldVO(User u) {
        return m("currentGold", u.gold, "money", money(u.gold));
    }

    /** Serves both CurrentMoneyBean and WalletInfo (same route, two declarations); zeros when anonymous. */
    private static Map<String, Object> wallet(User u) {
        long gold = u == null ? 0 : u.gold;
        return m("currentGold", gold, "money", money(gold), "todayGold", u == null ? 0 : u.todayGold(),
                "goldToMoneyRatio", GOLD_TO_MONEY, "accumulativeGolds", u == null ? 0 : u.earned);
    }

    /** The last seven days' gold history, newest first, one group per day. */
    private static List<Object> goldRecord(User u) {
        Map<LocalDate, List<Object>> days = new LinkedHashMap<>();
        DateTimeFormatter day = DateTimeFormatter.ofPattern("MM月dd日"), time = DateTimeFormatter.ofPattern("HH:mm");
        LocalDate first = LocalDate.now().minusDays(6);
        for (int i = u.ledger.size() - 1; i >= 0 && !u.ledger.get(i).time().toLocalDate().isBefore(first); i--) {
            User.Gold g = u.ledger.get(i);
            days.computeIfAbsent(g.time().toLocalDate(), k -> new ArrayList<>()).add(m("time",
                    g.time().format(time), "title", g.title(), "golds", (g.amount() > 0 ? "+" : "") + g.amount()));
        }
        List<Object> out = new ArrayList<>();
        days.forEach((date, records) -> out.add(m("day", date.format(day), "records", records)));
        return out;
    }

    static Vip vip(User u) {
        Vip v = VIPS[0];
        for (Vip x : VIPS) if (u != null && u.earned >= x.golds()) v = x;
        return v;
    }

    private static Map<String, Object> vipRule(User u) {
        Vip v = vip(u);
        boolean max = v.level() == VIPS.length - 1;
        Vip next = max ? v : VIPS[v.level() + 1];
        return m("userIcon", u.iconUrl, "accumulativeGolds", u.earned, "accumulativeSteps", u.totalSteps(),
                "vipLevelInfoVO", m("vipLevel", v.level(), "todayGolds", u.todayGold(), "nextVipLevel", next.level(),
                        "vipLevelDiffGolds", next.golds() - v.golds(), "upgradeGolds", max ? 0 : next.golds() - u.earned,
                        "reachMaxVipLevel", max),
                "vipRuleInfoVO", v);
    }

    /** Whole gold from today's steps not yet converted, at most maxConversionSteps per exchange. */
    private static int exchangeableGold(User u) {
        User.Day d = u.today();
        return Math.min(d.step - d.converted, MAX_CONVERSION_STEPS) / STEP_TO_GOLD;
    }

    private static int ladderReward(User u, int rung) {
        return LADDER[rung][1] + vip(u).stepReward();
    }

    private static boolean hasTargetReward(User u) {
        User.Day d = u.today();
        return d.ladder < LADDER.length && d.step >= LADDER[d.ladder][0];
    }

    private static Map<String, Object> stepRecord(User u) {
        LocalDate today = LocalDate.now(), from = today.minusDays(6);
        if (!u.days.isEmpty() && u.days.firstKey().isBefore(from)) from = u.days.firstKey();
        List<Object> records = new ArrayList<>();
        for (LocalDate d = today; !d.isBefore(from); d = d.minusDays(1)) {
            User.Day x = u.days.getOrDefault(d, new User.Day());
            records.add(m("createDate", d.format(DateTimeFormatter.ofPattern("MM-dd")), "step", x.step,
                    "stepConversion", x.converted, "calorie", fmt("%.1f", x.calorie), "walk", x.walkTime));
        }
        return m("targetStep", u.targetStep > 0 ? u.targetStep : DEFAULT_TARGET_STEP, "records", records);
    }

    /** Today's coins, drawn once a day from the VIP level's range. */
    private List<Integer> luckPool(User u) {
        if (!LocalDate.now().equals(u.luckDay)) {
            Vip v = vip(u);
            u.luckDay = LocalDate.now();
            u.luckPool = new ArrayList<>();
            for (int i = 0; i < 5; i++) u.luckPool.add(v.minLuckGold() + random.nextInt(v.maxLuckGold() - v.minLuckGold() + 1));
        }
        return u.luckPool;
    }

    private static int signGold(User u, int day) {
        return SIGN_GOLD[day - 1] + vip(u).attendanceReward();
    }

    private static Map<String, Object> signRecord(User u) {
        LocalDate today = LocalDate.now();
        boolean signed = u != null && today.equals(u.lastSign);
        int streak = u != null && (signed || today.minusDays(1).equals(u.lastSign)) ? u.streak : 0;
        int done = signed ? (streak - 1) % 7 + 1 : streak % 7;
        List<Object> periods = new ArrayList<>();
        for (int day = 1; day <= 7; day++) periods.add(m("day", day, "hasAttendance", day <= done, "gold", signGold(u, day)));
        return m("todayAttendance", signed, "todayGold", signGold(u, signed ? done : done + 1),
                "nextDayGold", signGold(u, (done + (signed ? 0 : 1)) % 7 + 1), "attendanceDays", streak,
                "attendancePeriods", periods);
    }

    private static int progress(User u, int task) {
        if (u == null) return 0;
        return switch (task) {
            case 1 -> u.phone != null ? 1 : 0;
            case 2 -> u.today().news;
            case 3 -> u.targetStep > 0 ? 1 : 0;
            case 4 -> u.invited;
            case 5 -> u.acceptInvited ? 1 : 0;
            case 6 -> u.bodySet ? 1 : 0;
            case 7 -> u.wx != null ? 1 : 0;
            case 8 -> u.attendanceReminder ? 1 : 0;
            case 9 -> u.withdrawals.size();
            default -> u.today().shares;
        };
    }

    /** One claim per task; a daily task's claim lasts for its day. */
    private static boolean claimed(User u, Task t) {
        LocalDate d = u == null ? null : u.claimed.get(t.id());
        return d != null && (!t.daily() || d.equals(LocalDate.now()));
    }

    /** Claimed one-time tasks leave the list; daily ones stay, not claimable, until the next day. */
    private List<Object> tasks(User u) {
        List<Object> out = new ArrayList<>();
        for (Task t : TASKS) {
            boolean claimed = claimed(u, t);
            if (claimed && !t.daily()) continue;
            int done = Math.min(progress(u, t.id()), t.target());
            out.add(m("id", t.id(), "taskName", t.name(), "taskDesc", t.desc(), "taskUrl", baseUrl() + "img/task_" + t.id() + ".png",
                    "reward", "" + t.reward(), "targetTimes", "" + t.target(), "finishedTimes", "" + done,
                    "canReceiveReward", !claimed && done >= t.target()));
        }
        return out;
    }

    private static User.Card card(User u, int id) {
        return u.cards.stream().filter(c -> c.id == id).findFirst().orElseThrow(() -> no("银行卡不存在"));
    }

    private static void fill(User.Card c, JsonObject b) {
        c.cardholder = str(b, "cardholder");
        c.identityCard = str(b, "identityCard");
        c.cardNum = str(b, "cardNum");
        c.bank = str(b, "bank");
    }

    // ---- news and pages ----

    private static int channel(String id) {
        for (int i = 0; i < CHANNELS.length; i++) if (CHANNELS[i][0].equals(id)) return i;
        throw no("频道不存在");
    }

    /** Rows cycle through the app's three layouts: text only, one image, three images. */
    private Map<String, Object> article(int ch, int k) {
        List<String> images = new ArrayList<>();
        for (int i = 0; i < (k % 3 == 2 ? 3 : k % 3); i++) images.add(baseUrl() + "img/news_" + ch + "_" + k + "_" + i + ".png");
        return m("id", CHANNELS[ch][0] + "-" + k, "channelId", CHANNELS[ch][0], "title", title(ch, k), "source", "计步资讯",
                "pubDate", LocalDate.now().minusDays(k / 5).toString(), "url", baseUrl() + "news/" + CHANNELS[ch][0] + "/" + k + ".html",
                "havePic", !images.isEmpty(), "img", images.isEmpty() ? "" : images.get(0), "imageurls", images);
    }

    private static String title(int ch, int k) {
        return CHANNELS[ch][1] + "｜" + HEADLINES[(k + ch) % HEADLINES.length];
    }

    private byte[] articlePage(int ch, int k) {
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>" + title(ch, k) + "</title></head><body><h2>"
                + title(ch, k) + "</h2>");
        for (Object url : (List<?>) article(ch, k).get("imageurls")) html.append("<img src=\"").append(url).append("\" width=\"100%\">");
        for (int p = 0; p < 8; p++)
            html.append("<p>坚持每天走路，是最简单的运动方式。适量步行可以改善心肺功能、帮助控制体重，也能让人心情更好。</p>");
        return html.append("</body></html>").toString().getBytes(UTF_8);
    }

    private static byte[] downloadPage() {
        return ("<html><head><meta charset=\"utf-8\"><title>走路赚金币</title></head><body>"
                + "<section id=\"/download\"><h2>下载App</h2><p>走路赚金币，步数也能换现金。</p></section>"
                + "<section id=\"/introduce\"><h2>赚钱攻略</h2><ul><li>每" + STEP_TO_GOLD + "步兑换1金币，每次最多" + MAX_CONVERSION_STEPS
                + "步</li><li>连续签到7天，最高" + SIGN_GOLD[6] + "金币</li><li>每读1篇资讯得" + READ_NEWS_REWARD + "金币</li><li>邀请好友得"
                + INVITE_REWARD + "金币</li><li>" + GOLD_TO_MONEY + "金币 = 1元，可提现到银行卡</li></ul></section></body></html>")
                .getBytes(UTF_8);
    }

    /** A plain picture whose colour comes from its name. */
    private static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(240, 160, BufferedImage.TYPE_INT_RGB);
        Arrays.fill(((DataBufferInt) img.getRaster().getDataBuffer()).getData(), java.awt.Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.9f));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- helpers ----

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    private static String str(JsonObject b, String key) {
        JsonElement e = b.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String fmt(String pattern, double value) {
        return String.format(Locale.ROOT, pattern, value);
    }

    private static <T> List<T> page(List<T> all, int index, int size) {
        return all.subList(Math.min(all.size(), index * size), Math.min(all.size(), (index + 1) * size));
    }
}
