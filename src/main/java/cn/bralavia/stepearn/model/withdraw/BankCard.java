/*
 * Bank card record with id, number, holder, identity card and bank name, all read-only, plus one
 * flag that is the only settable field.
 */
package cn.bralavia.stepearn.model.withdraw;

import java.io.Serializable;

/**
 * Serializable so it can travel in an Intent extra; select is client-side selection state.
 */
public class BankCard implements Serializable {
    private int id;
    private String cardNum;
    private String cardholder;
    private String identityCard;
    private String bank;
    /**
     * Not final and with a setter, so a list can toggle which cards are chosen; being a plain
     * field, it is serialized with the rest.
     */
    private boolean select;

    public int getId() {
        return id;
    }

    public String getCardNum() {
        return cardNum;
    }

    public String getCardholder() {
        return cardholder;
    }

    public String getIdentityCard() {
        return identityCard;
    }

    public String getBank() {
        return bank;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
