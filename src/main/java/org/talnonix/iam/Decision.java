/*
 * Result of an entitlement check: an answer plus optional free-text details, which stay null when
 * the one-argument constructor is used.
 */
package org.talnonix.iam;

public class Decision {
    public enum DecisionAnswer {
        /**
         * validate() throws for every answer except ALLOW.
         */
        DENY, ALLOW, RESTRICTED, FAILED
    }

    private DecisionAnswer answer;
    private String details;

    public Decision(DecisionAnswer answer) {
        this.answer = answer;
    }

    public Decision(DecisionAnswer answer, String details) {
        this.answer = answer;
        this.details = details;
    }

    public DecisionAnswer getAnswer() {
        return answer;
    }

    public String getDetails() {
        return details;
    }

    @Override
    public String toString() {
        return "Decision [answer=" + answer + ", details=" + details + "]";
    }

}
