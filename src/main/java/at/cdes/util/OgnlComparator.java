/*
 * Sorts objects by a dotted property path that is evaluated with OGNL on both arguments. The
 * constructor builds one expression from the rule, using either compareTo or a locale Collator
 * stored in the context under "c". A leading minus reverses the order. compare places the two
 * objects into the same context as "a" and "b", then evaluates the expression. Each call
 * overwrites the entries left by the previous call.
 */
package at.cdes.util;

import at.cdes.service.exception.ActionException;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

import ognl.Ognl;
import ognl.OgnlContext;
import ognl.OgnlException;

@SuppressWarnings("unchecked")
public class OgnlComparator implements Comparator {
    private OgnlContext context;
    private Object expression;

    /**
     * Read only by compare, to decide where null arguments go.
     */
    private boolean ascending = false;

    public OgnlComparator(String rule, boolean ascending) {
        context = new OgnlContext();
        String prefix = ascending ? "" : "-";

        try {
            checkRule(rule);
            String comp = prefix;
            // Rule "document.name" with ascending false gives
            // "-a.document.name.compareTo(b.document.name)".
            String exp = comp + "a." + rule + ".compareTo(b." + rule + ")";
            expression = Ognl.parseExpression(exp);
            this.ascending = ascending;
        } catch (OgnlException e) {
            throw new ActionException("Parse Exception", e);
        }
    }

    public OgnlComparator(String rule, boolean ascending, Locale locale) {
        context = new OgnlContext();
        String prefix = ascending ? "c.compare(" : "-c.compare(";

        try {
            checkRule(rule);
            String comp = prefix;
            // With ascending true and rule "name", this gives "c.compare(a.name,b.name)", where c
            // is the collator put into the context below.
            String exp = comp + "a." + rule + ",b." + rule + ")";
            expression = Ognl.parseExpression(exp);
            Collator coll = Collator.getInstance(locale);
            // At TERTIARY strength, case and accent differences still count, so "a" and "A" do not
            // compare equal.
            coll.setStrength(Collator.TERTIARY);
            context.put("c", coll);
            this.ascending = ascending;
        } catch (OgnlException e) {
            throw new ActionException("Parse Exception", e);
        }
    }

    /**
     * The rule is pasted directly into the expression, so every dot-separated part must be a Java
     * identifier. The -1 limit keeps trailing empty parts, so "a.", ".a" and "a..b" are all
     * rejected.
     */
    private static void checkRule(String rule) throws OgnlException {
        if (rule == null || rule.length() == 0) {
            throw new OgnlException("Invalid sort rule");
        }
        for (String part : rule.split("\\.", -1)) {
            if (part.length() == 0 || !Character.isJavaIdentifierStart(part.charAt(0))) {
                throw new OgnlException("Invalid sort rule: " + rule);
            }
            for (int i = 1; i < part.length(); i++) {
                if (!Character.isJavaIdentifierPart(part.charAt(i))) {
                    throw new OgnlException("Invalid sort rule: " + rule);
                }
            }
        }
    }

    @Override
    public int compare(Object a, Object b) {
        // Nulls go first when ascending and last when descending, and two nulls are equal, before
        // OGNL is ever called.
        if (a == null) {
            return b == null ? 0 : ascending ? -1 : 1;
        }
        if (b == null) {
            return ascending ? 1 : -1;
        }

        context.put("a", a);
        context.put("b", b);

        try {
            Object res = Ognl.getValue(expression, context, context);
            // A null result counts as equal; any other result must be a Number and is reduced to
            // an int.
            return res == null ? 0 : ((Number) res).intValue();
        } catch (OgnlException e) {
            throw new ActionException("Evaluate Exception", e);
        }
    }
}
