// Stand-in for the host's Velocity: renders the plug-in's templates from its class path (the
// thread's context class loader), for the views of actions, web components and the velocity
// manager.
package host;

import com.atlassian.jira.template.VelocityTemplatingEngine;
import com.atlassian.velocity.VelocityManager;

import java.io.StringWriter;
import java.util.Map;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

public class Velocity implements VelocityTemplatingEngine, VelocityManager
{
    private final VelocityEngine engine = new VelocityEngine();

    public Velocity()
    {
        engine.setProperty("runtime.log.logsystem.class", "org.apache.velocity.runtime.log.Log4JLogChute");
        engine.setProperty("resource.loader", "class");
        engine.setProperty("class.resource.loader.class", "org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
        engine.init();
    }

    public String render(String templateName, Map<String, Object> params)
    {
        StringWriter out = new StringWriter();
        engine.mergeTemplate(templateName.replaceFirst("^/", ""), "UTF-8", new VelocityContext(params), out);
        return out.toString();
    }

    /** Renders a template given as text. */
    public String evaluate(String template, Map<String, Object> params)
    {
        StringWriter out = new StringWriter();
        engine.evaluate(new VelocityContext(new java.util.HashMap<String, Object>(params)), out, "inline", template);
        return out.toString();
    }

    @SuppressWarnings("unchecked")
    public String getBody(String templateDirectory, String template, String baseurl, Map<String, ?> contextParameters)
    {
        // The baseurl argument is ignored here, while the host's manager puts it into the
        // template's context.
        return render(templateDirectory + template, (Map<String, Object>) contextParameters);
    }
}
