package com.velvaren.credit.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Flat Gson model of one form with exactly five kbaList entries, indices 0 to 4. Each entry has
 * the same eleven keys. A sixth entry can't be held without adding a field for each key.
 */
public class AnswerQuestion {

    private String ApplicationOption;
    private String method;
    private String authtype;
    /**
     * Gson treats this dotted string as a single flat key, not a nested path. Renaming the Java
     * field is safe here, but changing the annotation value changes the key that is read or
     * written.
     */
    @SerializedName("org.apache.struts.taglib.html.TOKEN")
    private String token;
    /**
     * Keys use the "kbaList[i].name" form as literal strings. Each index must keep the same
     * spelling and set of keys as the others for the five entries to line up.
     */
    @SerializedName("kbaList[0].questionno")
    private String kbaList0Questionno;
    @SerializedName("kbaList[0].derivativecode")
    private String kbaList0Derivativecode;
    @SerializedName("kbaList[0].businesstype")
    private String kbaList0Businesstype;
    @SerializedName("kbaList[0].kbanum")
    private String kbaList0Kbanum;
    @SerializedName("kbaList[0].question")
    private String kbaList0Question;
    @SerializedName("kbaList[0].options1")
    private String kbaList0Options1;
    @SerializedName("kbaList[0].options2")
    private String kbaList0Options2;
    @SerializedName("kbaList[0].options3")
    private String kbaList0Options3;
    @SerializedName("kbaList[0].options4")
    private String kbaList0Options4;
    @SerializedName("kbaList[0].options5")
    private String kbaList0Options5;
    /**
     * answerresult is the only key in each entry that the other kbaList keys don't describe. It is
     * set and read separately per index.
     */
    @SerializedName("kbaList[0].answerresult")
    private String kbaList0Answerresult;
    @SerializedName("kbaList[1].questionno")
    private String kbaList1Questionno;
    @SerializedName("kbaList[1].derivativecode")
    private String kbaList1Derivativecode;
    @SerializedName("kbaList[1].businesstype")
    private String kbaList1Businesstype;
    @SerializedName("kbaList[1].kbanum")
    private String kbaList1Kbanum;
    @SerializedName("kbaList[1].question")
    private String kbaList1Question;
    @SerializedName("kbaList[1].options1")
    private String kbaList1Options1;
    @SerializedName("kbaList[1].options2")
    private String kbaList1Options2;
    @SerializedName("kbaList[1].options3")
    private String kbaList1Options3;
    @SerializedName("kbaList[1].options4")
    private String kbaList1Options4;
    @SerializedName("kbaList[1].options5")
    private String kbaList1Options5;
    @SerializedName("kbaList[1].answerresult")
    private String kbaList1Answerresult;
    @SerializedName("kbaList[2].questionno")
    private String kbaList2Questionno;
    @SerializedName("kbaList[2].derivativecode")
    private String kbaList2Derivativecode;
    @SerializedName("kbaList[2].businesstype")
    private String kbaList2Businesstype;
    @SerializedName("kbaList[2].kbanum")
    private String kbaList2Kbanum;
    @SerializedName("kbaList[2].question")
    private String kbaList2Question;
    @SerializedName("kbaList[2].options1")
    private String kbaList2Options1;
    @SerializedName("kbaList[2].options2")
    private String kbaList2Options2;
    @SerializedName("kbaList[2].options3")
    private String kbaList2Options3;
    @SerializedName("kbaList[2].options4")
    private String kbaList2Options4;
    @SerializedName("kbaList[2].options5")
    private String kbaList2Options5;
    @SerializedName("kbaList[2].answerresult")
    private String kbaList2Answerresult;
    @SerializedName("kbaList[3].questionno")
    private String kbaList3Questionno;
    @SerializedName("kbaList[3].derivativecode")
    private String kbaList3Derivativecode;
    @SerializedName("kbaList[3].businesstype")
    private String kbaList3Businesstype;
    @SerializedName("kbaList[3].kbanum")
    private String kbaList3Kbanum;
    @SerializedName("kbaList[3].question")
    private String kbaList3Question;
    @SerializedName("kbaList[3].options1")
    private String kbaList3Options1;
    @SerializedName("kbaList[3].options2")
    private String kbaList3Options2;
    @SerializedName("kbaList[3].options3")
    private String kbaList3Options3;
    @SerializedName("kbaList[3].options4")
    private String kbaList3Options4;
    @SerializedName("kbaList[3].options5")
    private String kbaList3Options5;
    @SerializedName("kbaList[3].answerresult")
    private String kbaList3Answerresult;
    @SerializedName("kbaList[4].questionno")
    private String kbaList4Questionno;
    @SerializedName("kbaList[4].derivativecode")
    private String kbaList4Derivativecode;
    @SerializedName("kbaList[4].businesstype")
    private String kbaList4Businesstype;
    @SerializedName("kbaList[4].kbanum")
    private String kbaList4Kbanum;
    @SerializedName("kbaList[4].question")
    private String kbaList4Question;
    @SerializedName("kbaList[4].options1")
    private String kbaList4Options1;
    @SerializedName("kbaList[4].options2")
    private String kbaList4Options2;
    @SerializedName("kbaList[4].options3")
    private String kbaList4Options3;
    @SerializedName("kbaList[4].options4")
    private String kbaList4Options4;
    @SerializedName("kbaList[4].options5")
    private String kbaList4Options5;
    @SerializedName("kbaList[4].answerresult")
    private String kbaList4Answerresult;

    public String getApplicationOption() {
        return ApplicationOption;
    }

    public void setApplicationOption(String ApplicationOption) {
        this.ApplicationOption = ApplicationOption;
    }

    public String getAuthtype() {
        return authtype;
    }

    public void setAuthtype(String authtype) {
        this.authtype = authtype;
    }

    /**
     * The accessors don't follow the getX naming for their fields, so tools that find properties
     * by method name won't link them to the fields. Gson reads the fields directly and is not
     * affected. Match each accessor to its field by the word before the trailing digits, which are
     * part of the name.
     */
    public String get_$KbaList0Answerresult200() {
        return kbaList0Answerresult;
    }

    public void set_$KbaList0Answerresult200(String kbaList0Answerresult) {
        this.kbaList0Answerresult = kbaList0Answerresult;
    }

    public String get_$KbaList0Businesstype205() {
        return kbaList0Businesstype;
    }

    public void set_$KbaList0Businesstype205(String kbaList0Businesstype) {
        this.kbaList0Businesstype = kbaList0Businesstype;
    }

    public String get_$KbaList0Derivativecode110() {
        return kbaList0Derivativecode;
    }

    public void set_$KbaList0Derivativecode110(String kbaList0Derivativecode) {
        this.kbaList0Derivativecode = kbaList0Derivativecode;
    }

    public String get_$KbaList0Kbanum95() {
        return kbaList0Kbanum;
    }

    public void set_$KbaList0Kbanum95(String kbaList0Kbanum) {
        this.kbaList0Kbanum = kbaList0Kbanum;
    }

    public String get_$KbaList0Options1160() {
        return kbaList0Options1;
    }

    public void set_$KbaList0Options1160(String kbaList0Options1) {
        this.kbaList0Options1 = kbaList0Options1;
    }

    public String get_$KbaList0Options2221() {
        return kbaList0Options2;
    }

    public void set_$KbaList0Options2221(String kbaList0Options2) {
        this.kbaList0Options2 = kbaList0Options2;
    }

    public String get_$KbaList0Options3289() {
        return kbaList0Options3;
    }

    public void set_$KbaList0Options3289(String kbaList0Options3) {
        this.kbaList0Options3 = kbaList0Options3;
    }

    public String get_$KbaList0Options4190() {
        return kbaList0Options4;
    }

    public void set_$KbaList0Options4190(String kbaList0Options4) {
        this.kbaList0Options4 = kbaList0Options4;
    }

    public String get_$KbaList0Options5156() {
        return kbaList0Options5;
    }

    public void set_$KbaList0Options5156(String kbaList0Options5) {
        this.kbaList0Options5 = kbaList0Options5;
    }

    public String get_$KbaList0Question91() {
        return kbaList0Question;
    }

    public void set_$KbaList0Question91(String kbaList0Question) {
        this.kbaList0Question = kbaList0Question;
    }

    public String get_$KbaList0Questionno202() {
        return kbaList0Questionno;
    }

    public void set_$KbaList0Questionno202(String kbaList0Questionno) {
        this.kbaList0Questionno = kbaList0Questionno;
    }

    /**
     * Entry 1 accessors follow the same order as entry 0: answerresult, businesstype,
     * derivativecode, kbanum, options1 to 5, question, questionno.
     */
    public String get_$KbaList1Answerresult209() {
        return kbaList1Answerresult;
    }

    public void set_$KbaList1Answerresult209(String kbaList1Answerresult) {
        this.kbaList1Answerresult = kbaList1Answerresult;
    }

    public String get_$KbaList1Businesstype166() {
        return kbaList1Businesstype;
    }

    public void set_$KbaList1Businesstype166(String kbaList1Businesstype) {
        this.kbaList1Businesstype = kbaList1Businesstype;
    }

    public String get_$KbaList1Derivativecode118() {
        return kbaList1Derivativecode;
    }

    public void set_$KbaList1Derivativecode118(String kbaList1Derivativecode) {
        this.kbaList1Derivativecode = kbaList1Derivativecode;
    }

    public String get_$KbaList1Kbanum152() {
        return kbaList1Kbanum;
    }

    public void set_$KbaList1Kbanum152(String kbaList1Kbanum) {
        this.kbaList1Kbanum = kbaList1Kbanum;
    }

    /**
     * This pair handles options1 of entry 1. The "53" is part of the name, not option 15 or 53.
     */
    public String get_$KbaList1Options153() {
        return kbaList1Options1;
    }

    public void set_$KbaList1Options153(String kbaList1Options1) {
        this.kbaList1Options1 = kbaList1Options1;
    }

    public String get_$KbaList1Options2300() {
        return kbaList1Options2;
    }

    public void set_$KbaList1Options2300(String kbaList1Options2) {
        this.kbaList1Options2 = kbaList1Options2;
    }

    /**
     * This pair handles options3 of entry 1. The "70" belongs to the name.
     */
    public String get_$KbaList1Options370() {
        return kbaList1Options3;
    }

    public void set_$KbaList1Options370(String kbaList1Options3) {
        this.kbaList1Options3 = kbaList1Options3;
    }

    public String get_$KbaList1Options4167() {
        return kbaList1Options4;
    }

    public void set_$KbaList1Options4167(String kbaList1Options4) {
        this.kbaList1Options4 = kbaList1Options4;
    }

    public String get_$KbaList1Options5256() {
        return kbaList1Options5;
    }

    public void set_$KbaList1Options5256(String kbaList1Options5) {
        this.kbaList1Options5 = kbaList1Options5;
    }

    public String get_$KbaList1Question245() {
        return kbaList1Question;
    }

    public void set_$KbaList1Question245(String kbaList1Question) {
        this.kbaList1Question = kbaList1Question;
    }

    public String get_$KbaList1Questionno42() {
        return kbaList1Questionno;
    }

    public void set_$KbaList1Questionno42(String kbaList1Questionno) {
        this.kbaList1Questionno = kbaList1Questionno;
    }

    public String get_$KbaList2Answerresult153() {
        return kbaList2Answerresult;
    }

    public void set_$KbaList2Answerresult153(String kbaList2Answerresult) {
        this.kbaList2Answerresult = kbaList2Answerresult;
    }

    public String get_$KbaList2Businesstype132() {
        return kbaList2Businesstype;
    }

    public void set_$KbaList2Businesstype132(String kbaList2Businesstype) {
        this.kbaList2Businesstype = kbaList2Businesstype;
    }

    public String get_$KbaList2Derivativecode230() {
        return kbaList2Derivativecode;
    }

    public void set_$KbaList2Derivativecode230(String kbaList2Derivativecode) {
        this.kbaList2Derivativecode = kbaList2Derivativecode;
    }

    public String get_$KbaList2Kbanum220() {
        return kbaList2Kbanum;
    }

    public void set_$KbaList2Kbanum220(String kbaList2Kbanum) {
        this.kbaList2Kbanum = kbaList2Kbanum;
    }

    /**
     * This pair handles options1 of entry 2. The "18" belongs to the name.
     */
    public String get_$KbaList2Options118() {
        return kbaList2Options1;
    }

    public void set_$KbaList2Options118(String kbaList2Options1) {
        this.kbaList2Options1 = kbaList2Options1;
    }

    public String get_$KbaList2Options2280() {
        return kbaList2Options2;
    }

    public void set_$KbaList2Options2280(String kbaList2Options2) {
        this.kbaList2Options2 = kbaList2Options2;
    }

    public String get_$KbaList2Options3261() {
        return kbaList2Options3;
    }

    public void set_$KbaList2Options3261(String kbaList2Options3) {
        this.kbaList2Options3 = kbaList2Options3;
    }

    public String get_$KbaList2Options4127() {
        return kbaList2Options4;
    }

    public void set_$KbaList2Options4127(String kbaList2Options4) {
        this.kbaList2Options4 = kbaList2Options4;
    }

    /**
     * This pair handles options5 of entry 2, not options59.
     */
    public String get_$KbaList2Options591() {
        return kbaList2Options5;
    }

    public void set_$KbaList2Options591(String kbaList2Options5) {
        this.kbaList2Options5 = kbaList2Options5;
    }

    public String get_$KbaList2Question47() {
        return kbaList2Question;
    }

    public void set_$KbaList2Question47(String kbaList2Question) {
        this.kbaList2Question = kbaList2Question;
    }

    public String get_$KbaList2Questionno101() {
        return kbaList2Questionno;
    }

    public void set_$KbaList2Questionno101(String kbaList2Questionno) {
        this.kbaList2Questionno = kbaList2Questionno;
    }

    public String get_$KbaList3Answerresult292() {
        return kbaList3Answerresult;
    }

    public void set_$KbaList3Answerresult292(String kbaList3Answerresult) {
        this.kbaList3Answerresult = kbaList3Answerresult;
    }

    /**
     * The Businesstype and Question accessors of entry 3 both end in 286. Tell them apart by the
     * word before the digits.
     */
    public String get_$KbaList3Businesstype286() {
        return kbaList3Businesstype;
    }

    public void set_$KbaList3Businesstype286(String kbaList3Businesstype) {
        this.kbaList3Businesstype = kbaList3Businesstype;
    }

    public String get_$KbaList3Derivativecode244() {
        return kbaList3Derivativecode;
    }

    public void set_$KbaList3Derivativecode244(String kbaList3Derivativecode) {
        this.kbaList3Derivativecode = kbaList3Derivativecode;
    }

    public String get_$KbaList3Kbanum172() {
        return kbaList3Kbanum;
    }

    public void set_$KbaList3Kbanum172(String kbaList3Kbanum) {
        this.kbaList3Kbanum = kbaList3Kbanum;
    }

    public String get_$KbaList3Options1315() {
        return kbaList3Options1;
    }

    public void set_$KbaList3Options1315(String kbaList3Options1) {
        this.kbaList3Options1 = kbaList3Options1;
    }

    public String get_$KbaList3Options2154() {
        return kbaList3Options2;
    }

    public void set_$KbaList3Options2154(String kbaList3Options2) {
        this.kbaList3Options2 = kbaList3Options2;
    }

    public String get_$KbaList3Options3217() {
        return kbaList3Options3;
    }

    public void set_$KbaList3Options3217(String kbaList3Options3) {
        this.kbaList3Options3 = kbaList3Options3;
    }

    public String get_$KbaList3Options4199() {
        return kbaList3Options4;
    }

    public void set_$KbaList3Options4199(String kbaList3Options4) {
        this.kbaList3Options4 = kbaList3Options4;
    }

    /**
     * This pair handles options5 of entry 3. The "65" belongs to the name.
     */
    public String get_$KbaList3Options565() {
        return kbaList3Options5;
    }

    public void set_$KbaList3Options565(String kbaList3Options5) {
        this.kbaList3Options5 = kbaList3Options5;
    }

    public String get_$KbaList3Question286() {
        return kbaList3Question;
    }

    public void set_$KbaList3Question286(String kbaList3Question) {
        this.kbaList3Question = kbaList3Question;
    }

    public String get_$KbaList3Questionno98() {
        return kbaList3Questionno;
    }

    public void set_$KbaList3Questionno98(String kbaList3Questionno) {
        this.kbaList3Questionno = kbaList3Questionno;
    }

    /**
     * Entry 4 is the last index this model can carry.
     */
    public String get_$KbaList4Answerresult174() {
        return kbaList4Answerresult;
    }

    public void set_$KbaList4Answerresult174(String kbaList4Answerresult) {
        this.kbaList4Answerresult = kbaList4Answerresult;
    }

    public String get_$KbaList4Businesstype7() {
        return kbaList4Businesstype;
    }

    public void set_$KbaList4Businesstype7(String kbaList4Businesstype) {
        this.kbaList4Businesstype = kbaList4Businesstype;
    }

    public String get_$KbaList4Derivativecode260() {
        return kbaList4Derivativecode;
    }

    public void set_$KbaList4Derivativecode260(String kbaList4Derivativecode) {
        this.kbaList4Derivativecode = kbaList4Derivativecode;
    }

    public String get_$KbaList4Kbanum183() {
        return kbaList4Kbanum;
    }

    public void set_$KbaList4Kbanum183(String kbaList4Kbanum) {
        this.kbaList4Kbanum = kbaList4Kbanum;
    }

    public String get_$KbaList4Options1124() {
        return kbaList4Options1;
    }

    public void set_$KbaList4Options1124(String kbaList4Options1) {
        this.kbaList4Options1 = kbaList4Options1;
    }

    public String get_$KbaList4Options2196() {
        return kbaList4Options2;
    }

    public void set_$KbaList4Options2196(String kbaList4Options2) {
        this.kbaList4Options2 = kbaList4Options2;
    }

    public String get_$KbaList4Options3277() {
        return kbaList4Options3;
    }

    public void set_$KbaList4Options3277(String kbaList4Options3) {
        this.kbaList4Options3 = kbaList4Options3;
    }

    /**
     * This pair handles options4 of entry 4, and the next pair handles options5.
     */
    public String get_$KbaList4Options451() {
        return kbaList4Options4;
    }

    public void set_$KbaList4Options451(String kbaList4Options4) {
        this.kbaList4Options4 = kbaList4Options4;
    }

    public String get_$KbaList4Options581() {
        return kbaList4Options5;
    }

    public void set_$KbaList4Options581(String kbaList4Options5) {
        this.kbaList4Options5 = kbaList4Options5;
    }

    public String get_$KbaList4Question81() {
        return kbaList4Question;
    }

    public void set_$KbaList4Question81(String kbaList4Question) {
        this.kbaList4Question = kbaList4Question;
    }

    public String get_$KbaList4Questionno221() {
        return kbaList4Questionno;
    }

    public void set_$KbaList4Questionno221(String kbaList4Questionno) {
        this.kbaList4Questionno = kbaList4Questionno;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    /**
     * This pair reads and writes the field stored under the "org.apache.struts.taglib.html.TOKEN"
     * key.
     */
    public String get_$OrgApacheStrutsTaglibHtmlTOKEN139() {
        return token;
    }

    public void set_$OrgApacheStrutsTaglibHtmlTOKEN139(String token) {
        this.token = token;
    }

}
