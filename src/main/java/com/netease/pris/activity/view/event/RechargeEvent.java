package com.netease.pris.activity.view.event;

/**
 * Event-bus event: a finished recharge, with the new balance (total), the money paid and the
 * red-packet amount, as the recharge answer gave them.
 */
public class RechargeEvent {

    private String total;
    private String money;
    private String hongbao;

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getHongbao() {
        return hongbao;
    }

    public void setHongbao(String hongbao) {
        this.hongbao = hongbao;
    }
}
