/*
 * Holds shared constants: a terminal identifier string, result codes, integer transaction type
 * codes and date-time pattern strings.
 */
package net.galnevex.ecr.utils;

public class Constants {

	//返回码
	 public static final String TERMINAL_ID = "010003FF0107FA";
	/**
	 * SUCCESS is zero and both failure codes are negative.
	 */
	public static final int SUCCESS = 0;
	public static final int COM_FAIL = -3;
	public static final int ACK_FAIL = -4;



    /**
     * Transaction type values are not contiguous: 0 to 3, then 8, then 12 to 15.
     */
    public static  final  int  PURCHASE=0;
    public static final int  PURCHASE_NAQD=1;
    public static final int  REFUND=2;
    public static final int  REVERSAL=3;
    public static final int  AUTHORIZATION=12;
    public static final int  ADVICE=13;
    public static final int CASH_ADVANCE=14;
    public static final int PRE_AUTH_VOID=15;
    public static final int  CANCEL=8;
	
	// date time patterns
    public static final String TIME_PATTERN_TRANS2 = "yyMMddHHmmss";
    public static final String TIME_PATTERN_DISPLAY1 = "dd/MM/yyyy HH:mm:ss";
    public static final String TIME_PATTERN_TRANS = "yyyyMMddHHmmss";


}
