/*
 * Read-only question and answer pair, both plain text, exposed through getters only.
 */
package cn.bralavia.stepearn.model.mine;

/**
 * One FAQ entry.
 */
public class ProblemBean {
    private String question;
    private String answer;

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }
}
