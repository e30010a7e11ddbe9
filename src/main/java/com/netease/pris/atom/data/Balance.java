/*
 * Holds a user's account balance parsed from JSON. The constructor reads the money, bonus,
 * transfer flag, unit and bonus message, and derives the total balance from them; the setters
 * change single fields without recomputing that total.
 */
package com.netease.pris.atom.data;

import org.json.JSONObject;

/**
 * 用户余额
 */
public class Balance {
    /**
     * 余额
     */
    private int virtualMoney;
    /**
     * 红包金额
     */
    private int hongbao;
    /**
     * 是否允许转书
     */
    private int transfer;
    /**
     * 单位
     */
    private String unit;
    /**
     * 余额
     */
    private int balance = -1;

    /**
     * 红包的扩展信息
     */
    private String hongbaoExtMessage;


    /**
     * Leaves balance at -1, the amounts at zero and the strings null.
     */
    public Balance(){}

    public Balance(final JSONObject jsonObject){

        virtualMoney = jsonObject.optInt("virtualMoney",0);
        hongbao = jsonObject.optInt("hongbao", 0);
        transfer = jsonObject.optInt("transfer");
        unit = jsonObject.optString("unit");

        // The total stays -1 when virtualMoney is negative and there is no bonus; e.g. 100 and 20
        // give 120, while -1 and 0 keep -1.
        if (virtualMoney >= 0 || hongbao > 0) {
            balance = virtualMoney + hongbao;
        }

        hongbaoExtMessage = jsonObject.optString("hongbaoExtMessage");

    }

    public int getVirtualMoney() {
        return virtualMoney;
    }

    public void setVirtualMoney(int virtualMoney) {
        this.virtualMoney = virtualMoney;
    }

    public int getBalance() {
        return balance;
    }

    /**
     * Sets the total directly; setVirtualMoney and setHongbao do not update it.
     */
    public void setBalance(int balance) {
        this.balance = balance;
    }

    public int getHongbao() {
        return hongbao;
    }

    public void setHongbao(int hongbao) {
        this.hongbao = hongbao;
    }

    public int getTransfer() {
        return transfer;
    }

    public void setTransfer(int transfer) {
        this.transfer = transfer;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getHongbaoExtMessage() {
        return hongbaoExtMessage;
    }

    public void setHongbaoExtMessage(String hongbaoExtMessage) {
        this.hongbaoExtMessage = hongbaoExtMessage;
    }

}
