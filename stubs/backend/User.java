// Backend stand-in: replaces the app's server, which cannot be had here (see README, stubs/).
package backend;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** One account of the backend stand-in: flags, gold ledger, steps by day and the inputs of tasks. */
final class User {
    /** One day's activity; step and the walk values are overwritten by each upload. */
    static final class Day {
        int step, walkTime, converted, ladder, news, shares;
        double calorie, distance;
    }

    record Gold(LocalDateTime time, String title, int amount) {}

    /** Serialised as the app's BankCard. */
    static final class Card {
        int id;
        String cardholder, identityCard, cardNum, bank;
    }

    final String inviteCode;
    String phone, wx, nickname, iconUrl;
    boolean acceptInvited, attendanceReminder, usedNewcomer, bodySet;
    long gold, earned;
    int invited, streak;
    LocalDate lastSign, luckDay;
    List<Integer> luckPool = new ArrayList<>();
    Integer gender;
    int age = -1, stature = -1, weight = -1, targetStep = -1;
    Double bmi;
    final List<Gold> ledger = new ArrayList<>();
    final TreeMap<LocalDate, Day> days = new TreeMap<>();
    final Map<Integer, LocalDate> claimed = new HashMap<>();
    final List<Card> cards = new ArrayList<>();
    final List<Map<String, Object>> withdrawals = new ArrayList<>();

    User(String inviteCode) {
        this.inviteCode = inviteCode;
        nickname = "用户" + inviteCode;
    }

    Day today() {
        return days.computeIfAbsent(LocalDate.now(), d -> new Day());
    }

    /** Every change of gold goes through here; only income counts as earned. */
    void add(int amount, String title) {
        gold += amount;
        if (amount > 0) earned += amount;
        ledger.add(new Gold(LocalDateTime.now(), title, amount));
    }

    int todayGold() {
        LocalDate t = LocalDate.now();
        return ledger.stream().filter(g -> g.amount() > 0 && g.time().toLocalDate().equals(t)).mapToInt(Gold::amount).sum();
    }

    int totalSteps() {
        return days.values().stream().mapToInt(d -> d.step).sum();
    }
}
