/*
 * Holds one flat form of up to five numbered question slots, plus a few top-level values, for Gson
 * to read from or write to JSON. Each slot n has the same eleven values: questionno,
 * derivativecode, businesstype, kbanum, question, options1 to options5 and answerresult, each
 * under a key of the form kbaList[n].name. The class has no logic: Gson fills and reads the
 * private fields directly by reflection, and the getters and setters only copy values in and out
 * for other code. Nothing checks that a slot is complete or that slots agree with each other.
 */
package com.velvaren.credit.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Has only the default constructor, so every field starts null until a setter or Gson assigns it.
 */
public class AnswerQuestion {

    /**
     * Without an annotation, Gson's default naming uses the field name as the key, so this value
     * travels under "ApplicationOption" with its capital A, and renaming the field changes the
     * key.
     */
    private String ApplicationOption;
    /**
     * Carries no annotation, so its key is the plain field name "method".
     */
    private String method;
    /**
     * Carries no annotation, so its key is the plain field name "authtype".
     */
    private String authtype;
    /**
     * The dotted annotation value is one literal key; Gson does not split it into nested objects.
     */
    @SerializedName("org.apache.struts.taglib.html.TOKEN")
    private String token;
    /**
     * Brackets and dots in these keys are plain characters to Gson, so "kbaList[0].questionno" is
     * a single top-level key, not an element of a JSON array. Slot 0 starts here and runs through
     * kbaList0Answerresult.
     */
    @SerializedName("kbaList[0].questionno")
    private String kbaList0Questionno;
    /**
     * Like every slot field, this is null unless the JSON carries the exact key or a setter
     * assigns it.
     */
    @SerializedName("kbaList[0].derivativecode")
    private String kbaList0Derivativecode;
    @SerializedName("kbaList[0].businesstype")
    private String kbaList0Businesstype;
    @SerializedName("kbaList[0].kbanum")
    private String kbaList0Kbanum;
    @SerializedName("kbaList[0].question")
    private String kbaList0Question;
    /**
     * Each slot has exactly five option fields; a sixth option key in incoming JSON matches no
     * field, and Gson by default skips keys it cannot match.
     */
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
     * Closes slot 0; the next field starts slot 1 with the same eleven names.
     */
    @SerializedName("kbaList[0].answerresult")
    private String kbaList0Answerresult;
    /**
     * Slot 1 follows the same layout as slot 0, with the index in every key changed to 1.
     */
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
    /**
     * Slot 2 repeats the same eleven keys with index 2.
     */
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
    /**
     * Slot 3 repeats the same eleven keys with index 3.
     */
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
    /**
     * Slot 4 is the last slot, so the valid indexes are 0 to 4; a key such as kbaList[5].question
     * has no field and is dropped when parsing.
     */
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
    /**
     * When Gson writes JSON with its default settings it leaves out null fields, so an unused slot
     * adds no keys to the output.
     */
    @SerializedName("kbaList[4].answerresult")
    private String kbaList4Answerresult;

    /**
     * Returns whatever was stored last, or null when the key was absent from the parsed JSON.
     */
    public String getApplicationOption() {
        return ApplicationOption;
    }

    /**
     * The parameter shares the field's capitalised name, so the explicit this is what makes the
     * assignment reach the field.
     */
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
     * The accessors are grouped by slot and sorted by name inside each slot, not in field order;
     * Gson ignores them, so their order has no effect on the JSON.
     */
    public String getKbaList0Answerresult() {
        return kbaList0Answerresult;
    }

    public void setKbaList0Answerresult(String kbaList0Answerresult) {
        this.kbaList0Answerresult = kbaList0Answerresult;
    }

    public String getKbaList0Businesstype() {
        return kbaList0Businesstype;
    }

    public void setKbaList0Businesstype(String kbaList0Businesstype) {
        this.kbaList0Businesstype = kbaList0Businesstype;
    }

    public String getKbaList0Derivativecode() {
        return kbaList0Derivativecode;
    }

    public void setKbaList0Derivativecode(String kbaList0Derivativecode) {
        this.kbaList0Derivativecode = kbaList0Derivativecode;
    }

    /**
     * Like the other slot values, kbanum is kept as a String, so any number in it is neither
     * parsed nor checked here.
     */
    public String getKbaList0Kbanum() {
        return kbaList0Kbanum;
    }

    public void setKbaList0Kbanum(String kbaList0Kbanum) {
        this.kbaList0Kbanum = kbaList0Kbanum;
    }

    /**
     * The five option getters of a slot are independent; a null one means only that this option
     * key was missing.
     */
    public String getKbaList0Options1() {
        return kbaList0Options1;
    }

    public void setKbaList0Options1(String kbaList0Options1) {
        this.kbaList0Options1 = kbaList0Options1;
    }

    public String getKbaList0Options2() {
        return kbaList0Options2;
    }

    public void setKbaList0Options2(String kbaList0Options2) {
        this.kbaList0Options2 = kbaList0Options2;
    }

    public String getKbaList0Options3() {
        return kbaList0Options3;
    }

    public void setKbaList0Options3(String kbaList0Options3) {
        this.kbaList0Options3 = kbaList0Options3;
    }

    public String getKbaList0Options4() {
        return kbaList0Options4;
    }

    public void setKbaList0Options4(String kbaList0Options4) {
        this.kbaList0Options4 = kbaList0Options4;
    }

    public String getKbaList0Options5() {
        return kbaList0Options5;
    }

    public void setKbaList0Options5(String kbaList0Options5) {
        this.kbaList0Options5 = kbaList0Options5;
    }

    /**
     * Returns the question text stored for slot 0, unchanged.
     */
    public String getKbaList0Question() {
        return kbaList0Question;
    }

    public void setKbaList0Question(String kbaList0Question) {
        this.kbaList0Question = kbaList0Question;
    }

    /**
     * Like every slot value, questionno is returned exactly as stored, as a String, with no check
     * that it matches the slot index.
     */
    public String getKbaList0Questionno() {
        return kbaList0Questionno;
    }

    public void setKbaList0Questionno(String kbaList0Questionno) {
        this.kbaList0Questionno = kbaList0Questionno;
    }

    /**
     * The slot 1 accessors start here and mirror the slot 0 group one for one.
     */
    public String getKbaList1Answerresult() {
        return kbaList1Answerresult;
    }

    public void setKbaList1Answerresult(String kbaList1Answerresult) {
        this.kbaList1Answerresult = kbaList1Answerresult;
    }

    public String getKbaList1Businesstype() {
        return kbaList1Businesstype;
    }

    public void setKbaList1Businesstype(String kbaList1Businesstype) {
        this.kbaList1Businesstype = kbaList1Businesstype;
    }

    public String getKbaList1Derivativecode() {
        return kbaList1Derivativecode;
    }

    public void setKbaList1Derivativecode(String kbaList1Derivativecode) {
        this.kbaList1Derivativecode = kbaList1Derivativecode;
    }

    public String getKbaList1Kbanum() {
        return kbaList1Kbanum;
    }

    public void setKbaList1Kbanum(String kbaList1Kbanum) {
        this.kbaList1Kbanum = kbaList1Kbanum;
    }

    /**
     * Options 1 to 5 of slot 1 are set and read separately; setting one never clears the others.
     */
    public String getKbaList1Options1() {
        return kbaList1Options1;
    }

    public void setKbaList1Options1(String kbaList1Options1) {
        this.kbaList1Options1 = kbaList1Options1;
    }

    public String getKbaList1Options2() {
        return kbaList1Options2;
    }

    public void setKbaList1Options2(String kbaList1Options2) {
        this.kbaList1Options2 = kbaList1Options2;
    }

    public String getKbaList1Options3() {
        return kbaList1Options3;
    }

    public void setKbaList1Options3(String kbaList1Options3) {
        this.kbaList1Options3 = kbaList1Options3;
    }

    public String getKbaList1Options4() {
        return kbaList1Options4;
    }

    public void setKbaList1Options4(String kbaList1Options4) {
        this.kbaList1Options4 = kbaList1Options4;
    }

    public String getKbaList1Options5() {
        return kbaList1Options5;
    }

    public void setKbaList1Options5(String kbaList1Options5) {
        this.kbaList1Options5 = kbaList1Options5;
    }

    public String getKbaList1Question() {
        return kbaList1Question;
    }

    public void setKbaList1Question(String kbaList1Question) {
        this.kbaList1Question = kbaList1Question;
    }

    public String getKbaList1Questionno() {
        return kbaList1Questionno;
    }

    public void setKbaList1Questionno(String kbaList1Questionno) {
        this.kbaList1Questionno = kbaList1Questionno;
    }

    /**
     * The slot 2 accessors start here, with the same pattern as slots 0 and 1.
     */
    public String getKbaList2Answerresult() {
        return kbaList2Answerresult;
    }

    public void setKbaList2Answerresult(String kbaList2Answerresult) {
        this.kbaList2Answerresult = kbaList2Answerresult;
    }

    public String getKbaList2Businesstype() {
        return kbaList2Businesstype;
    }

    public void setKbaList2Businesstype(String kbaList2Businesstype) {
        this.kbaList2Businesstype = kbaList2Businesstype;
    }

    public String getKbaList2Derivativecode() {
        return kbaList2Derivativecode;
    }

    public void setKbaList2Derivativecode(String kbaList2Derivativecode) {
        this.kbaList2Derivativecode = kbaList2Derivativecode;
    }

    public String getKbaList2Kbanum() {
        return kbaList2Kbanum;
    }

    public void setKbaList2Kbanum(String kbaList2Kbanum) {
        this.kbaList2Kbanum = kbaList2Kbanum;
    }

    /**
     * Slot 2 options follow the same five-field rule as the other slots.
     */
    public String getKbaList2Options1() {
        return kbaList2Options1;
    }

    public void setKbaList2Options1(String kbaList2Options1) {
        this.kbaList2Options1 = kbaList2Options1;
    }

    public String getKbaList2Options2() {
        return kbaList2Options2;
    }

    public void setKbaList2Options2(String kbaList2Options2) {
        this.kbaList2Options2 = kbaList2Options2;
    }

    public String getKbaList2Options3() {
        return kbaList2Options3;
    }

    public void setKbaList2Options3(String kbaList2Options3) {
        this.kbaList2Options3 = kbaList2Options3;
    }

    public String getKbaList2Options4() {
        return kbaList2Options4;
    }

    public void setKbaList2Options4(String kbaList2Options4) {
        this.kbaList2Options4 = kbaList2Options4;
    }

    public String getKbaList2Options5() {
        return kbaList2Options5;
    }

    public void setKbaList2Options5(String kbaList2Options5) {
        this.kbaList2Options5 = kbaList2Options5;
    }

    public String getKbaList2Question() {
        return kbaList2Question;
    }

    public void setKbaList2Question(String kbaList2Question) {
        this.kbaList2Question = kbaList2Question;
    }

    public String getKbaList2Questionno() {
        return kbaList2Questionno;
    }

    public void setKbaList2Questionno(String kbaList2Questionno) {
        this.kbaList2Questionno = kbaList2Questionno;
    }

    /**
     * The slot 3 accessors start here and mirror the groups above.
     */
    public String getKbaList3Answerresult() {
        return kbaList3Answerresult;
    }

    public void setKbaList3Answerresult(String kbaList3Answerresult) {
        this.kbaList3Answerresult = kbaList3Answerresult;
    }

    public String getKbaList3Businesstype() {
        return kbaList3Businesstype;
    }

    public void setKbaList3Businesstype(String kbaList3Businesstype) {
        this.kbaList3Businesstype = kbaList3Businesstype;
    }

    public String getKbaList3Derivativecode() {
        return kbaList3Derivativecode;
    }

    public void setKbaList3Derivativecode(String kbaList3Derivativecode) {
        this.kbaList3Derivativecode = kbaList3Derivativecode;
    }

    public String getKbaList3Kbanum() {
        return kbaList3Kbanum;
    }

    public void setKbaList3Kbanum(String kbaList3Kbanum) {
        this.kbaList3Kbanum = kbaList3Kbanum;
    }

    /**
     * Slot 3 options follow the same five-field rule.
     */
    public String getKbaList3Options1() {
        return kbaList3Options1;
    }

    public void setKbaList3Options1(String kbaList3Options1) {
        this.kbaList3Options1 = kbaList3Options1;
    }

    public String getKbaList3Options2() {
        return kbaList3Options2;
    }

    public void setKbaList3Options2(String kbaList3Options2) {
        this.kbaList3Options2 = kbaList3Options2;
    }

    public String getKbaList3Options3() {
        return kbaList3Options3;
    }

    public void setKbaList3Options3(String kbaList3Options3) {
        this.kbaList3Options3 = kbaList3Options3;
    }

    public String getKbaList3Options4() {
        return kbaList3Options4;
    }

    public void setKbaList3Options4(String kbaList3Options4) {
        this.kbaList3Options4 = kbaList3Options4;
    }

    public String getKbaList3Options5() {
        return kbaList3Options5;
    }

    public void setKbaList3Options5(String kbaList3Options5) {
        this.kbaList3Options5 = kbaList3Options5;
    }

    public String getKbaList3Question() {
        return kbaList3Question;
    }

    public void setKbaList3Question(String kbaList3Question) {
        this.kbaList3Question = kbaList3Question;
    }

    public String getKbaList3Questionno() {
        return kbaList3Questionno;
    }

    public void setKbaList3Questionno(String kbaList3Questionno) {
        this.kbaList3Questionno = kbaList3Questionno;
    }

    /**
     * The slot 4 accessors start here; no accessors exist beyond this slot, matching the five
     * declared slots.
     */
    public String getKbaList4Answerresult() {
        return kbaList4Answerresult;
    }

    public void setKbaList4Answerresult(String kbaList4Answerresult) {
        this.kbaList4Answerresult = kbaList4Answerresult;
    }

    public String getKbaList4Businesstype() {
        return kbaList4Businesstype;
    }

    public void setKbaList4Businesstype(String kbaList4Businesstype) {
        this.kbaList4Businesstype = kbaList4Businesstype;
    }

    public String getKbaList4Derivativecode() {
        return kbaList4Derivativecode;
    }

    public void setKbaList4Derivativecode(String kbaList4Derivativecode) {
        this.kbaList4Derivativecode = kbaList4Derivativecode;
    }

    public String getKbaList4Kbanum() {
        return kbaList4Kbanum;
    }

    public void setKbaList4Kbanum(String kbaList4Kbanum) {
        this.kbaList4Kbanum = kbaList4Kbanum;
    }

    /**
     * Slot 4 options follow the same five-field rule as every other slot.
     */
    public String getKbaList4Options1() {
        return kbaList4Options1;
    }

    public void setKbaList4Options1(String kbaList4Options1) {
        this.kbaList4Options1 = kbaList4Options1;
    }

    public String getKbaList4Options2() {
        return kbaList4Options2;
    }

    public void setKbaList4Options2(String kbaList4Options2) {
        this.kbaList4Options2 = kbaList4Options2;
    }

    public String getKbaList4Options3() {
        return kbaList4Options3;
    }

    public void setKbaList4Options3(String kbaList4Options3) {
        this.kbaList4Options3 = kbaList4Options3;
    }

    public String getKbaList4Options4() {
        return kbaList4Options4;
    }

    public void setKbaList4Options4(String kbaList4Options4) {
        this.kbaList4Options4 = kbaList4Options4;
    }

    public String getKbaList4Options5() {
        return kbaList4Options5;
    }

    public void setKbaList4Options5(String kbaList4Options5) {
        this.kbaList4Options5 = kbaList4Options5;
    }

    public String getKbaList4Question() {
        return kbaList4Question;
    }

    public void setKbaList4Question(String kbaList4Question) {
        this.kbaList4Question = kbaList4Question;
    }

    /**
     * Last of the slot accessors; the top-level method and token accessors follow.
     */
    public String getKbaList4Questionno() {
        return kbaList4Questionno;
    }

    public void setKbaList4Questionno(String kbaList4Questionno) {
        this.kbaList4Questionno = kbaList4Questionno;
    }

    /**
     * Reads the value stored under the plain "method" key.
     */
    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    /**
     * Returns the value stored under the dotted token key; the getter name and the key differ, so
     * searching the JSON for "token" finds nothing.
     */
    public String getToken() {
        return token;
    }

    /**
     * Setting null leaves the token key out of JSON that Gson writes with its default settings.
     */
    public void setToken(String token) {
        this.token = token;
    }

}
