/*
 * Groups the enum constants shared across the package: the transport kind, key-loading kinds and
 * indices, swipe settings, list and appointment actions, permission and fill flags, operation
 * status, result codes and transaction function types. Most enums pair each constant with an int
 * code given in their constructor. DriverType, ResultCode and FunctionType carry no code, so only
 * their ordinal, the position in the list, tells their constants apart, and reordering or
 * inserting constants in those three changes the ordinals.
 */
package garteto;

public final class CommDefs {
    public enum DriverType {
        BLUETOOTH,
        AUDIO,
        BLE,
        HID,
    }

    public enum KeyKind {
//1.	KEK值装载（投产KEY） DataEncryptionKEY
        KEK(0),
//        2.	MAINKEY值装载（投产KEY） DataEncryptionKEY
        MAINKEY(1),
//        3.	明文灌装
        PLAINTEXT(2),
//        4.	KEK序列号装载
        KEK_SN(3),
//        5.	KEK(固定密钥)
        KEK_FIXED(4),
//        6.	KEK(大行测试密钥)
        KEK_DXY_TEST(5),
//        7.	KEK(大行投产密钥)
        KEK_DXY_PRODUCE(6);

        /**
         * Codes 0 to 6 follow declaration order, so the code equals the ordinal as long as new
         * constants are added only at the end.
         */
        int code;
        KeyKind(int code1) {
                code = code1;
        }
    }


    /**
     * SwipeType and SwipeMode share SIGNALE(1) and DOUBLE(2); SwipeMode adds 3 and 4 for the MAG
     * variants.
     */
    public enum SwipeType {
        //信道1以及信道2
        SIGNALE(1),
        //双信道 1-》2
        DOUBLE(2);

        int code;
        SwipeType(int code1){
            code = code1;
        }
    }

    public enum SwipeMode {
        SIGNALE(1),//单信道
        DOUBLE(2),//双信道
        DOUBLEMAG(3),
        SIGNALEMAG(4);
        /**
         * The code is private, so only code inside this enum can read it.
         */
        private int code;
        SwipeMode(int code1){
            code = code1;
        }
    }

    /**
     * ListAction and AppointmentOp use the same constant names and the same codes 1 to 5, so a
     * code alone does not show which enum it came from.
     */
    public enum ListAction{
        CLEAR(1),
        ADD(2),
        DELETE(3),
        READLIST(4),
        READAPPOINT(5);

        int code;
        ListAction(int code1){
            code = code1;
        }

    }

    public enum AppointmentOp {
        CLEAR(1),
        ADD(2),
        DELETE(3),
        READLIST(4),
        READAPPOINT(5);

        int code;
        AppointmentOp(int code1){
            code = code1;
        }
    }

    public enum Permission
    {
        /**
         * FORBIT has code 0 and PERMIT code 1, which match their ordinals; the field is public.
         */
        FORBIT(0),PERMIT(1);

        public int code;
        Permission(int code)
        {
            this.code = code;
        }

    }

    public enum FillMode
    {
        /**
         * The codes are not in order: FULL is 6 and PART is 1, so the ordinals 0 and 1 cannot
         * stand in for the code.
         */
        FULL(6),
        PART(1);

        public int code;
        FillMode(int code)
        {
            this.code = code;
        }

    }

    public enum  OpStatus {
        OK(0),
        TIMEOUT(2),
        CANCEL(6);
        /**
         * Private like the SwipeMode code; the codes skip values, so CANCEL has ordinal 2 but code
         * 6.
         */
        private int code;
        OpStatus(int code1)
        {
            code = code1;
        }
    };

    public enum KeyIndex {
        INDEX0 (0),
        INDEX1 (1),
        INDEX2 (2),
        INDEX3 (3),
        INDEX4 (4),
        INDEX5 (5),
        INDEX6 (6),
        INDEX7 (7),
        INDEX8 (8),
        INDEX9 (9);
        /**
         * index equals the ordinal for INDEX0 through INDEX9.
         */
        int index;
        KeyIndex(int index1)
        {
            index = index1;
        }
    }

    public enum KeyLoadType {
        WORKKEYLOAD (0x00),
        MAINKEYLOAD (0x01),
        KEKLOAD (0x02),
        /**
         * 0xff is 255 as an int, and a cast to byte turns it into -1.
         */
        DEFAULT (0xff);
        private int value;
        KeyLoadType(int value1)
        {
            value = value1;
        }
    }

    /**
     * No codes: NOERROR has ordinal 0 and CANCEL ordinal 11.
     */
    public enum ResultCode {
        NOERROR,
        CMDNOTSUPPORT,
        PARAMSERR,
        DATALENERR,
        PARSEDATAERR,
        LRCDATAERR,
        OTHERERR,
        TIMEOUT,
        STATUS,
        CONNFAIL,
        CONNDISCONNECT,
        CANCEL
    }

    /**
     * Ordinals match the numbers in the comments, so FUNC_EC_LOAD is 30 and FUNC_REVERSAL is 62;
     * new types go at the end, before COUNTTRANSTYPECOUNT, to keep those numbers.
     */
    public enum FunctionType {
        FUNC_BALANCE,  //查询余额						0
        FUNC_SALE,  //刷卡消费						1
        FUNC_PREAUTH,  //预授权						2
        FUNC_AUTHSALE,  //预授权确认			3
        FUNC_AUTHSALEOFF,  //预授权完成（通知）  4
        FUNC_AUTHSETTLE,  //预授权结算				5
        FUNC_ADDTO_PREAUTH,  //追加预授权			6
        FUNC_REFUND,  //退货						7
        FUNC_VOID_SALE,  //消费撤销					8
        FUNC_VOID_AUTHSALE,  //预授权确认撤销			9
        FUNC_VOID_AUTHSETTLE,  //预授权结算撤销			10
        FUNC_VOID_PREAUTH,  //预授权全部撤销			11
        FUNC_VOID_REFUND,  //退货撤销					12
        FUNC_OFFLINE,  //离线交易上送				13
        FUNC_ADJUST,  //调整金额					14

        FUNC_EP_LOAD,  //电子现金圈存				15
        FUNC_EP_PURCHASE,  //电子现金消费				16
        FUNC_CASH_EP_LOAD,  //电子现金现金圈存		17
        FUNC_NOT_BIND_EP_LOAD,  //电子现金非绑定出款	18

        FUNC_INSTALMENT,  //分期付款消费				19
        FUNC_VOID_INSTALMENT,  //分期付款撤销				20

        FUNC_BONUS_IIS_SALE,  //积分扣减					21
        FUNC_VOID_BONUS_IIS_SALE,  //积分扣减撤销				22
        FUNC_BONUS_ALLIANCE,  //联盟积分扣减				23
        FUNC_VOID_BONUS_ALLIANCE,  //联盟积分扣减撤销		24
        FUNC_ALLIANCE_BALANCE,  //联盟积分查询				25
        FUNC_ALLIANCE_REFUND,  //联盟积分退货				26

        FUNC_INTEGRALSIGNIN,  //积分签到					27

        FUNC_QPBOC,    //					28

        FUNC_EC_PURCHASE,
        FUNC_EC_LOAD,  //	电子钱包圈存  30
        FUNC_EC_LOAD_CASH,
        FUNC_EC_NOT_BIND_OUT,
        FUNC_EC_NOT_BIND_IN,
        FUNC_EC_VOID_LOAD_CASH,
        FUNC_EC_REFUND,
        FUNC_EC_BALANCE,


        FUNC_APPOINTMENT_SALE,
        FUNC_VOID_APPOINTMENT_SALE,

        FUNC_MAG_LOAD_CASH,
        FUNC_MAG_LOAD_ACCOUNT,

        FUNC_PHONE_SALE,
        FUNC_VOID_PHONE_SALE,
        FUNC_REFUND_PHONE_SALE,
        FUNC_PHONE_PREAUTH,
        FUNC_VOID_PHONE_PREAUTH,
        FUNC_PHONE_AUTHSALE,
        FUNC_PHONE_AUTHSALEOFF,
        FUNC_VOID_PHONE_AUTHSALE,
        FUNC_PHONE_BALANCE,
        FUNC_ORDER_SALE,
        FUNC_VOID_ORDER_SALE,
        FUNC_ORDER_PREAUTH,
        FUNC_VOID_ORDER_PREAUTH,
        FUNC_ORDER_AUTHSALE,
        FUNC_VOID_ORDER_AUTHSALE,
        FUNC_ORDER_AUTHSALEOFF,
        FUNC_ORDER_REFUND,

        FUNC_EMV_SCRIPE,
        FUNC_EMV_REFUND,
        FUNC_PBOC_LOG,
        FUNC_LOAD_LOG,

        FUNC_REVERSAL,  //冲正 62
        FUNC_TC,
        FUNC_SETTLE,
        /**
         * Its ordinal, 65, equals the number of function types declared above it.
         */
        COUNTTRANSTYPECOUNT
    }

}
