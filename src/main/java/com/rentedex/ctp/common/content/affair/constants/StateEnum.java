package com.rentedex.ctp.common.content.affair.constants;

public enum StateEnum {
    col_waitSend(1),//待发
    col_sent(2),//已发
    col_pending(3),//待办
    col_pending_repeat_auto_deal(30), // 待办 (重复提交或者重复加签等后续处理 触发的代理人自动处理)
    col_done(4),//已办
    col_cancel(5),//已取回
    col_stepBack(6),//回退
    col_takeBack(7),//撤销
    col_competeOver(8),//会签完成
    col_stepStop(15),//待办终止
    col_itemRemoved(16),//子流程
    mt_attend(9),//已参会
    mt_unAttend(10),//未参会
    edoc_exchange_send(3),//待发送
    edoc_exchange_sent(4),//已发送
    edoc_exchange_receive(3),//待签收
    edoc_exchange_received(4),//已签收
    edoc_exchange_register(3),//待登记
    edoc_exchange_registered(4),//已登记
    edoc_exchange_withdraw(18),//撤办
    inquiry_no_audit(20),//待审批

    bul_toaudit(21),//公告
    news_toaudit(22),//新闻
    info_failure(23),//失效
    info_stepBack(24),//回退

    ;

    private int key;

    StateEnum(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }

    public int key() {
        return key;
    }

    /**
     * Several constants share a key (3 and 4 each belong to four constants), so the first one
     * declared wins: valueOf(3) returns col_pending, never an edoc_exchange constant. Reordering
     * the constants changes results, and unknown keys return null.
     */
    public static StateEnum valueOf(int key) {
        for(StateEnum value : StateEnum.values()){
            if(null != value && value.getKey()==key){
                return value;
            }
        }
        return null;
    }
}
