// Stand-in for the host's plug-in framework: rules on a module's XML element, each an XPath test
// that must hold on the element (or on each child that a rule's path selects).
package com.atlassian.plugin.util.validation;

import com.atlassian.plugin.PluginParseException;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;
import org.dom4j.Node;

public class ValidationPattern
{
    public static class RuleTest
    {
        private final String xpath;
        private String error;

        private RuleTest(String xpath)
        {
            this.xpath = xpath;
            this.error = "Test failed: " + xpath;
        }

        public RuleTest withError(String message)
        {
            error = message;
            return this;
        }
    }

    private static class Rule
    {
        private final String path;
        private final RuleTest[] tests;

        private Rule(String path, RuleTest[] tests)
        {
            this.path = path;
            this.tests = tests;
        }
    }

    private final List<Rule> rules = new ArrayList<Rule>();

    public static ValidationPattern createPattern()
    {
        return new ValidationPattern();
    }

    public static RuleTest test(String xpath)
    {
        return new RuleTest(xpath);
    }

    public ValidationPattern rule(RuleTest... tests)
    {
        return rule(".", tests);
    }

    public ValidationPattern rule(String path, RuleTest... tests)
    {
        rules.add(new Rule(path, tests));
        return this;
    }

    @SuppressWarnings("unchecked")
    public void evaluate(Element element) throws PluginParseException
    {
        for (Rule rule : rules)
        {
            for (Node node : (List<Node>) element.selectNodes(rule.path))
            {
                for (RuleTest test : rule.tests)
                {
                    if (!Boolean.TRUE.equals(node.createXPath("boolean(" + test.xpath + ")").evaluate(node)))
                    {
                        throw new PluginParseException(test.error);
                    }
                }
            }
        }
    }
}
