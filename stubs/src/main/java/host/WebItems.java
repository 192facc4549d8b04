// Stand-in for the host's web fragments: the <web-item> modules of the plug-in's descriptor, shown
// by section, in the order of their weight, when their conditions hold; label and link are
// rendered with the context, and what their context provider adds to it.
package host;

import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.web.Condition;
import com.atlassian.plugin.web.ContextProvider;
import com.atlassian.plugin.web.api.DynamicWebInterfaceManager;
import com.atlassian.plugin.web.api.WebItem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;

/**
 * Reads the web-item elements on each call and creates a fresh condition and context provider
 * every time, where the host builds them once when the module is enabled.
 */
public class WebItems implements DynamicWebInterfaceManager
{
    private final List<Element> webItems = new ArrayList<Element>();
    private final Container container;
    private final I18nHelper i18n;
    private final Velocity velocity;

    public WebItems(Container container, I18nHelper i18n, Velocity velocity)
    {
        this.container = container;
        this.i18n = i18n;
        this.velocity = velocity;
    }

    void add(Element webItem)
    {
        webItems.add(webItem);
    }

    @SuppressWarnings("unchecked")
    public Iterable<WebItem> getDisplayableWebItems(String section, Map<String, Object> context)
    {
        List<WebItem> items = new ArrayList<WebItem>();
        for (Element element : webItems)
        {
            if (section.equals(element.attributeValue("section")) && conditionsHold(element, context))
            {
                items.add(webItem(element, withProvidedContext(element, context)));
            }
        }
        items.sort(Comparator.comparingInt(WebItem::getWeight));
        return items;
    }

    /** The context, with what the web item's context provider adds to it. */
    private Map<String, Object> withProvidedContext(Element element, Map<String, Object> context)
    {
        Element providerElement = element.element("context-provider");
        if (providerElement == null)
        {
            return context;
        }
        try
        {
            ContextProvider provider = (ContextProvider) container.create(container.loadClass(providerElement.attributeValue("class")));
            provider.init(params(providerElement));
            return provider.getContextMap(context);
        }
        catch (ClassNotFoundException e)
        {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private boolean conditionsHold(Element element, Map<String, Object> context)
    {
        for (Element conditionElement : (List<Element>) element.elements("condition"))
        {
            try
            {
                Condition condition = (Condition) container.create(container.loadClass(conditionElement.attributeValue("class")));
                condition.init(params(conditionElement));
                boolean holds = condition.shouldDisplay(context);
                if (holds == "true".equals(conditionElement.attributeValue("invert")))
                {
                    return false;
                }
            }
            catch (ClassNotFoundException e)
            {
                throw new IllegalStateException(e);
            }
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> params(Element element)
    {
        Map<String, String> params = new LinkedHashMap<String, String>();
        for (Element param : (List<Element>) element.elements("param"))
        {
            params.put(param.attributeValue("name"), param.attributeValue("value"));
        }
        return params;
    }

    private WebItem webItem(Element element, Map<String, Object> context)
    {
        String id = element.attributeValue("key");
        String itemSection = element.attributeValue("section");
        String styleClass = element.elementTextTrim("styleClass");
        Element label = element.element("label");
        String labelText = label == null ? null : i18n.getText(label.attributeValue("key"));
        String link = element.elementTextTrim("link");
        String url = link == null ? null : velocity.evaluate(link, context);
        String weight = element.attributeValue("weight");
        Map<String, String> params = params(element);
        return new WebItem()
        {
            public String getId()
            {
                return id;
            }

            public String getSection()
            {
                return itemSection;
            }

            public String getStyleClass()
            {
                return styleClass;
            }

            public String getLabel()
            {
                return labelText;
            }

            // The title repeats the label, whereas the host takes the title from the item's
            // tooltip element.
            public String getTitle()
            {
                return labelText;
            }

            public String getUrl()
            {
                return url;
            }

            public int getWeight()
            {
                return weight == null ? 0 : Integer.parseInt(weight);
            }

            public Map<String, String> getParams()
            {
                return params;
            }
        };
    }
}
