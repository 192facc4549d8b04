// Stand-in for the host: loads the built plug-in, reads its atlassian-plugin.xml, creates its
// components and modules by constructor injection, and serves its REST resources under
// /rest/<path>/<version> and its web actions under /secure/<Alias>[!<command>].jspa on 127.0.0.1.
// Settings (system properties): host.plugin (the jar, or a classes folder), host.port, host.user
// (the user of a request that names none in its X-User header), host.data (the data file).
package host;

import com.atlassian.activeobjects.external.MemoryActiveObjects;
import com.atlassian.event.api.DefaultEventPublisher;
import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.config.properties.ApplicationPropertiesImpl;
import com.atlassian.jira.datetime.DateTimeFormatterFactory;
import com.atlassian.jira.issue.DefaultCustomFieldManager;
import com.atlassian.jira.ofbiz.DefaultOfBizDelegator;
import com.atlassian.jira.ofbiz.OfBizDelegator;
import com.atlassian.jira.project.DefaultProjectManager;
import com.atlassian.jira.project.ProjectImpl;
import com.atlassian.jira.security.DefaultPermissionManager;
import com.atlassian.jira.security.JiraAuthenticationContextImpl;
import com.atlassian.jira.security.request.SupportedMethods;
import com.atlassian.jira.security.xsrf.RequiresXsrfCheck;
import com.atlassian.jira.security.xsrf.SimpleXsrfTokenGenerator;
import com.atlassian.jira.user.ApplicationUserImpl;
import com.atlassian.jira.user.util.DefaultUserManager;
import com.atlassian.jira.web.bean.I18nBean;
import com.atlassian.plugin.descriptors.AbstractModuleDescriptor;
import com.atlassian.plugin.event.events.PluginEnabledEvent;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;
import com.atlassian.plugins.whitelist.DefaultOutboundWhitelist;
import com.atlassian.upm.api.license.PluginLicenseEventRegistry;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.UnlicensedPluginLicenseManager;
import com.atlassian.upm.api.license.event.PluginLicenseCheckEvent;
import com.atlassian.webresource.api.assembler.DefaultPageBuilderService;
import com.sun.jersey.api.container.ContainerFactory;
import com.sun.jersey.api.core.DefaultResourceConfig;
import com.sun.jersey.core.spi.component.ComponentScope;
import com.sun.jersey.core.spi.component.ioc.IoCComponentProviderFactory;
import com.sun.jersey.core.spi.component.ioc.IoCFullyManagedComponentProvider;
import com.sun.jersey.spi.container.ContainerRequest;
import com.sun.jersey.spi.container.ContainerRequestFilter;
import com.sun.jersey.spi.container.ContainerResponseFilter;
import com.sun.jersey.spi.container.ResourceFilter;
import com.sun.jersey.spi.container.ResourceFilterFactory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.PropertyResourceBundle;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import javax.ws.rs.Path;
import javax.ws.rs.WebApplicationException;

import org.codehaus.jackson.jaxrs.JacksonJsonProvider;
import org.codehaus.jackson.map.ObjectMapper;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import webwork.action.Action;
import webwork.action.ActionContext;
import webwork.action.ActionSupport;
import webwork.action.ServletActionContext;
import webwork.util.BeanUtil;

public class Launcher
{
    public static final String USER_HEADER = "X-User";
    private static final String SECURITY_BREACH = "/host/securitybreach.vm";
    /** The host's own texts that the plug-in asks for. */
    private static final String HOST_TEXTS = "/host/i18n.properties";

    /** The module types of the host, by the element name of their modules. */
    private static final Map<String, Class<?>> HOST_MODULE_TYPES = Map.of(
            "project-operation", com.atlassian.jira.plugin.projectoperation.ProjectOperationModuleDescriptor.class,
            "customfield-type", com.atlassian.jira.plugin.customfield.CustomFieldTypeModuleDescriptor.class,
            "issue-tabpanel", com.atlassian.jira.plugin.issuetabpanel.IssueTabPanelModuleDescriptor.class,
            "workflow-condition", com.atlassian.jira.plugin.workflow.WorkflowConditionModuleDescriptor.class,
            "workflow-validator", com.atlassian.jira.plugin.workflow.WorkflowValidatorModuleDescriptor.class,
            "workflow-function", com.atlassian.jira.plugin.workflow.WorkflowFunctionModuleDescriptor.class,
            "report", com.atlassian.jira.plugin.report.ReportModuleDescriptor.class);

    /** The global permission that an action's roles-required asks for. */
    private static final Map<String, Integer> ROLES = Map.of("admin", 0, "sysadmin", 44, "use", 1);

    private final File pluginFile;
    private final int port;
    private final Container container = new Container();
    private final Map<String, Element> actions = new LinkedHashMap<String, Element>();
    private final DefaultUserManager userManager = new DefaultUserManager();
    private final I18nBean i18nBean = new I18nBean();
    private final JiraAuthenticationContextImpl authenticationContext = new JiraAuthenticationContextImpl(i18nBean);
    private final DefaultPageBuilderService pageBuilderService = new DefaultPageBuilderService();
    private final DefaultProjectManager projectManager = new DefaultProjectManager();
    private final DefaultEventPublisher eventPublisher = new DefaultEventPublisher();
    private final SimpleXsrfTokenGenerator xsrfTokenGenerator = new SimpleXsrfTokenGenerator(authenticationContext);
    private Velocity velocity;
    private WebItems webItems;
    private URLClassLoader pluginLoader;
    private HostPlugin plugin;
    private HttpServer server;

    public Launcher(File pluginFile, int port)
    {
        this.pluginFile = pluginFile;
        this.port = port;
    }

    public static void main(String[] args) throws Exception
    {
        Launcher launcher = new Launcher(new File(System.getProperty("host.plugin", "001_fr/target/myaatm-plugin-1.0-SNAPSHOT.jar")),
                Integer.getInteger("host.port", 2990));
        launcher.start();
        System.out.println("Plug-in started: http://127.0.0.1:" + launcher.getPort() + "/");
    }

    public void start() throws Exception
    {
        // The plug-in is loaded by one plain class loader whose parent holds the launcher's
        // classes, so it sees every class on that path; the host loads an OSGi plug-in as a bundle
        // that sees only the packages it imports.
        pluginLoader = new URLClassLoader(new URL[] { pluginFile.toURI().toURL() }, Launcher.class.getClassLoader());
        Thread.currentThread().setContextClassLoader(pluginLoader);
        container.setClassLoader(pluginLoader);
        com.atlassian.jira.component.ComponentAccessor.initialiseWorker(container);
        URL descriptor = pluginLoader.findResource("atlassian-plugin.xml");
        if (descriptor == null)
        {
            throw new IllegalStateException("No atlassian-plugin.xml in " + pluginFile);
        }
        Element root = new SAXReader().read(descriptor).getRootElement();
        plugin = new HostPlugin(root.attributeValue("key"), root.attributeValue("name"), pluginLoader);
        addHostServices();
        try (InputStream in = Launcher.class.getResourceAsStream(HOST_TEXTS))
        {
            I18nBean.addBundle(new PropertyResourceBundle(in));
        }
        loadData();
        container.getComponent(com.atlassian.jira.config.properties.ApplicationProperties.class).setString("jira.setup", "true");

        Map<String, Class<?>> moduleTypes = new LinkedHashMap<String, Class<?>>(HOST_MODULE_TYPES);
        for (Element element : elements(root))
        {
            String type = element.getName();
            if (type.equals("component"))
            {
                // Only the key and class are read; the interface elements and the public
                // attribute, by which the host exports a component to other plug-ins, are ignored.
                container.declare(element.attributeValue("key"), pluginLoader.loadClass(element.attributeValue("class")));
            }
            else if (type.equals("component-import"))
            {
                importComponent(pluginLoader.loadClass(element.attributeValue("interface")));
            }
            else if (type.equals("web-item"))
            {
                webItems.add(element);
            }
            else if (type.equals("module-type"))
            {
                moduleTypes.put(element.attributeValue("key"), pluginLoader.loadClass(element.attributeValue("class")));
            }
            else if (type.equals("resource") && "i18n".equals(element.attributeValue("type")))
            {
                // Only the base properties file of the bundle is read, so texts for other locales
                // are never used; the host also picks the files of each locale.
                try (InputStream in = pluginLoader.getResourceAsStream(element.attributeValue("location").replace('.', '/') + ".properties"))
                {
                    I18nBean.addBundle(new PropertyResourceBundle(in));
                }
            }
            else if (type.equals("webwork1"))
            {
                for (Element action : elements(element.element("actions")))
                {
                    // Only the action's own alias is routed; the host also routes command elements
                    // that carry an alias of their own.
                    actions.put(action.attributeValue("alias"), action);
                }
            }
        }
        actions.put("ConfigureReport", hostAction("com.atlassian.jira.web.action.browser.ConfigureReport", "ConfigureReport", "success",
                "/host/configure-report.vm", "input", "/host/configure-report.vm", "excel", "/host/configure-report.vm"));
        container.createDeclared();
        for (Element element : elements(root, "component"))
        {
            Object component = container.getByKey(element.attributeValue("key"));
            if (component instanceof org.springframework.beans.factory.InitializingBean)
            {
                ((org.springframework.beans.factory.InitializingBean) component).afterPropertiesSet();
            }
            for (Method method : component.getClass().getMethods())
            {
                // Any component with an @EventListener method is registered with the publisher
                // here; on the host a component has to register itself with the event publisher.
                if (method.isAnnotationPresent(EventListener.class))
                {
                    eventPublisher.register(component);
                    break;
                }
            }
        }
        for (Element element : elements(root))
        {
            Class<?> descriptorClass = moduleTypes.get(element.getName());
            if (descriptorClass != null)
            {
                AbstractModuleDescriptor<?> moduleDescriptor = (AbstractModuleDescriptor<?>) container.create(descriptorClass);
                moduleDescriptor.init(plugin, element);
                plugin.addModuleDescriptor(moduleDescriptor);
                moduleDescriptor.enabled();
            }
        }
        eventPublisher.publish(new PluginEnabledEvent(plugin));
        eventPublisher.publish(new PluginLicenseCheckEvent(container.getComponent(PluginLicenseManager.class).getLicense()));
        runUpgradeTasks(root);

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/secure/", this::handleAction);
        for (Element element : elements(root, "rest"))
        {
            server.createContext("/rest/" + element.attributeValue("path").replaceFirst("^/", "") + "/" + element.attributeValue("version"), restHandler(element));
        }
        server.start();
    }

    /**
     * Runs, in the order of their build numbers, the plug-in's upgrade tasks newer than the build
     * its data was last upgraded to (kept in the application properties), as the host does once a
     * plug-in is enabled.
     */
    private void runUpgradeTasks(Element root) throws Exception
    {
        List<com.atlassian.sal.api.upgrade.PluginUpgradeTask> upgradeTasks = new ArrayList<com.atlassian.sal.api.upgrade.PluginUpgradeTask>();
        for (Element element : elements(root, "component"))
        {
            Object component = container.getByKey(element.attributeValue("key"));
            if (component instanceof com.atlassian.sal.api.upgrade.PluginUpgradeTask)
            {
                upgradeTasks.add((com.atlassian.sal.api.upgrade.PluginUpgradeTask) component);
            }
        }
        upgradeTasks.sort(java.util.Comparator.comparingInt(com.atlassian.sal.api.upgrade.PluginUpgradeTask::getBuildNumber));
        com.atlassian.jira.config.properties.ApplicationProperties properties = container.getComponent(com.atlassian.jira.config.properties.ApplicationProperties.class);
        String buildKey = plugin.getKey() + ":build";
        int build = properties.getString(buildKey) == null ? 0 : Integer.parseInt(properties.getString(buildKey));
        for (com.atlassian.sal.api.upgrade.PluginUpgradeTask upgradeTask : upgradeTasks)
        {
            if (upgradeTask.getBuildNumber() > build)
            {
                // The messages that doUpgrade returns are ignored and the build is recorded
                // regardless, whereas the host's upgrade manager treats a non-empty result as
                // errors.
                upgradeTask.doUpgrade();
                build = upgradeTask.getBuildNumber();
                properties.setString(buildKey, String.valueOf(build));
            }
        }
    }

    public int getPort()
    {
        return server.getAddress().getPort();
    }

    /** A component of the plug-in by its key, or the module of a module descriptor by its key. */
    public Object getModule(String key)
    {
        Object component = container.getByKey(key);
        return component != null ? component : plugin.getModuleDescriptor(key).getModule();
    }

    public <T> T getComponent(Class<T> type)
    {
        return container.getComponent(type);
    }

    private void addHostServices()
    {
        velocity = new Velocity();
        webItems = new WebItems(container, i18nBean, velocity);
        container.add(container);
        container.add(plugin);
        container.add(new ApplicationPropertiesImpl());
        container.add(eventPublisher);
        container.add(new DefaultCustomFieldManager(plugin));
        container.add(userManager);
        container.add(projectManager);
        container.add(i18nBean);
        container.add((com.atlassian.jira.util.I18nHelper.BeanFactory) new com.atlassian.jira.util.I18nHelper.BeanFactory()
        {
            // The same helper is given for every locale and every user; the host gives one in the
            // locale asked for or in the user's own locale.
            public com.atlassian.jira.util.I18nHelper getInstance(java.util.Locale locale)
            {
                return i18nBean;
            }

            public com.atlassian.jira.util.I18nHelper getInstance(com.atlassian.jira.user.ApplicationUser user)
            {
                return i18nBean;
            }
        });
        container.add(authenticationContext);
        container.add(new DefaultPermissionManager(userManager, projectManager));
        container.add(xsrfTokenGenerator);
        container.add(pageBuilderService);
        container.add(new DateTimeFormatterFactory());
        container.add(new DefaultOfBizDelegator());
        container.add(new MemoryActiveObjects());
        container.add(new DefaultOutboundWhitelist());
        container.add(velocity);
        container.add(new UnlicensedPluginLicenseManager(plugin.getKey()));
        container.add((PluginLicenseEventRegistry) eventPublisher::register);
        IssueLayer.addServices(container);
        SearchLayer.addServices(container);
        FieldLayer.addServices(container);
        container.add(new com.atlassian.cache.MemoryCacheManager());
        container.add(new com.atlassian.jira.avatar.NoAvatarManager());
        container.add(new com.atlassian.jira.web.action.admin.translation.TranslationManager());
        container.add(new com.atlassian.jira.event.DefaultListenerManager(container.getComponent(OfBizDelegator.class), eventPublisher, container));
        com.atlassian.jira.user.UserPropertyManager userPropertyManager = container.add(new com.atlassian.jira.user.UserPropertyManager());
        container.add(new com.atlassian.jira.user.preferences.UserPreferencesManager(userPropertyManager));
        container.add(new com.atlassian.jira.config.LocaleManager());
        container.add(new com.atlassian.jira.web.action.util.CalendarLanguageUtil());
        container.add(new com.atlassian.jira.config.properties.ApplicationPropertiesStore());
        container.add(new com.atlassian.jira.association.NodeAssociationStore(container.getComponent(OfBizDelegator.class)));
        container.add(new com.atlassian.jira.template.soy.SoyTemplateRendererProvider());
        container.add(new com.atlassian.jira.service.DefaultServiceManager(container));
        container.add(webItems);
        container.add(new com.atlassian.jira.plugin.webfragment.SimpleLinkManager.Default(webItems));
        container.add(new com.atlassian.jira.config.FeatureManager());
        container.add(new com.atlassian.jira.bc.issue.IssueService()
        {
        });

        container.add(new HostBaseUrls());
        // Timesheet schemes: the host's scheme factory and permission types
        container.add(new com.atlassian.jira.scheme.SchemeFactory());
        container.add(new com.atlassian.jira.permission.PermissionContextFactory());
        container.add(new com.atlassian.jira.permission.PermissionTypeManager());
        RestLayer.addServices(container);
        container.add(new com.atlassian.jira.security.GlobalPermissionManager(container.getComponent(com.atlassian.jira.security.PermissionManager.class)));
        // Timesheet set-up: event types and the project schemes of the host
        container.add(new com.atlassian.jira.event.type.EventTypeManager());
        container.add(new com.atlassian.jira.workflow.WorkflowSchemeManager());
        container.add(new com.atlassian.jira.permission.PermissionSchemeManager());
        container.add(new com.atlassian.jira.notification.NotificationSchemeManager());
        container.add(new com.atlassian.jira.issue.fields.config.manager.IssueTypeSchemeManager());
        container.add(new com.atlassian.jira.issue.fields.screen.FieldScreenSchemeManager());
        container.add(new com.atlassian.jira.config.database.DatabaseConfigurationManager());
        container.add(new com.atlassian.jira.issue.customfields.manager.OptionsManager());
    }

    /** The host's base URLs, on the port it serves. */
    private class HostBaseUrls implements com.atlassian.jira.issue.fields.rest.json.beans.JiraBaseUrls, com.atlassian.jira.util.BaseUrl
    {
        public String baseUrl()
        {
            return "http://127.0.0.1:" + getPort();
        }

        public String restApi2BaseUrl()
        {
            return baseUrl() + "/rest/api/2/";
        }

        public String getBaseUrl()
        {
            return baseUrl();
        }
    }

    /**
     * A component that another plug-in would export: the host hands in what it holds, or, for a
     * plug-in that is not installed here, an object that refuses every call.
     */
    private void importComponent(Class<?> type)
    {
        if (container.getComponent(type) == null)
        {
            container.add(Proxy.newProxyInstance(pluginLoader, new Class<?>[] { type }, (proxy, method, args) -> {
                throw new UnsupportedOperationException(type.getName() + " is exported by a plug-in that is not installed");
            }));
        }
    }

    /** Users, groups, permissions, projects, and the issue layer's sections of the data file. */
    @SuppressWarnings("unchecked")
    private void loadData() throws IOException
    {
        String location = System.getProperty("host.data");
        Map<String, Object> data;
        try (InputStream in = location == null ? Launcher.class.getResourceAsStream("/host-data.json") : new java.io.FileInputStream(location))
        {
            data = new ObjectMapper().readValue(in, Map.class);
        }
        for (Map<String, Object> user : (List<Map<String, Object>>) data.get("users"))
        {
            userManager.addUser(new ApplicationUserImpl((String) user.get("name"), (String) user.get("displayName"), (String) user.get("email")),
                    new HashSet<String>((List<String>) user.get("groups")));
        }
        DefaultPermissionManager permissionManager = container.getComponent(DefaultPermissionManager.class);
        for (Map.Entry<String, Object> grant : ((Map<String, Object>) data.get("globalPermissions")).entrySet())
        {
            permissionManager.grant(Integer.valueOf(grant.getKey()), (List<String>) grant.getValue());
        }
        for (Map.Entry<String, Object> grant : ((Map<String, Object>) data.get("projectPermissions")).entrySet())
        {
            permissionManager.grant(grant.getKey(), (List<String>) grant.getValue());
        }
        for (Map<String, Object> project : (List<Map<String, Object>>) data.get("projects"))
        {
            projectManager.addProject(new ProjectImpl(((Number) project.get("id")).longValue(), (String) project.get("key"), (String) project.get("name")));
        }
        IssueLayer.loadData(container, data);
        SearchLayer.loadData(container, data);
    }

    private void authenticate(String userName)
    {
        authenticationContext.setLoggedInUser(userManager.getUserByName(userName != null ? userName : System.getProperty("host.user")));
    }

    private void handleAction(HttpExchange exchange) throws IOException
    {
        Thread.currentThread().setContextClassLoader(pluginLoader);
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        Element action = actions.get(name.replaceAll("(!.*)?\\.jspa$", ""));
        if (action == null || !name.endsWith(".jspa"))
        {
            send(exchange, 404, "No action " + name);
            return;
        }
        try
        {
            Map<String, String[]> parameters = parameters(exchange);
            String[] redirect = new String[1];
            ActionContext.setContext(new ActionContext());
            ActionContext.setParameters(parameters);
            ServletActionContext.setRequest(Servlets.request(exchange, parameters));
            ServletActionContext.setResponse(Servlets.response(redirect, exchange.getResponseHeaders()));
            authenticate(exchange.getRequestHeaders().getFirst(USER_HEADER));
            pageBuilderService.clear();
            // The host's checks before a command runs: the roles that the descriptor requires of the
            // user, the request methods and the XSRF token that the command's annotations ask for.
            String roles = action.attributeValue("roles-required");
            if (roles != null && authenticationContext.getLoggedInUser() == null)
            {
                // This launcher does not serve the login page named here, since it creates
                // contexts only for /secure/ and /rest/, so following the redirect gets a 404 from
                // the JDK server.
                exchange.getResponseHeaders().add("Location", "/login.jsp?permissionViolation=true&os_destination="
                        + URLEncoder.encode(exchange.getRequestURI().toString(), StandardCharsets.UTF_8));
                send(exchange, 302, "");
                return;
            }
            if (roles != null && !container.getComponent(DefaultPermissionManager.class).hasPermission(ROLES.get(roles), authenticationContext.getLoggedInUser()))
            {
                sendView(exchange, 403, SECURITY_BREACH, null);
                return;
            }

            Object webAction = container.create(pluginLoader.loadClass(action.attributeValue("name")));
            for (Map.Entry<String, String[]> parameter : parameters.entrySet())
            {
                try
                {
                    BeanUtil.setProperty(parameter.getKey(), parameter.getValue()[0], webAction);
                }
                catch (IllegalArgumentException e)
                {
                    // A parameter that names no property of the action is for the action to read.
                }
            }
            int bang = name.indexOf('!');
            String command = bang > 0 ? name.substring(bang + 1, name.length() - ".jspa".length()) : "execute";
            if (bang > 0)
            {
                ((ActionSupport) webAction).setCommand(command);
            }
            Method commandMethod = commandMethod(webAction.getClass(), "do" + Character.toUpperCase(command.charAt(0)) + command.substring(1));
            SupportedMethods supported = commandMethod.isAnnotationPresent(SupportedMethods.class) ? commandMethod.getAnnotation(SupportedMethods.class)
                    : webAction.getClass().getAnnotation(SupportedMethods.class);
            if (supported != null && Stream.of(supported.value()).noneMatch(method -> method.name().equals(exchange.getRequestMethod())))
            {
                send(exchange, 405, "The command of " + name + " is not called with " + exchange.getRequestMethod());
                return;
            }
            String[] token = parameters.get("atl_token");
            // A failed check answers with a plain-text 403, where the host shows its XSRF error
            // page instead.
            if (commandMethod.isAnnotationPresent(RequiresXsrfCheck.class)
                    && !xsrfTokenGenerator.validateToken(ServletActionContext.getRequest(), token == null ? null : token[0]))
            {
                send(exchange, 403, "The XSRF token (atl_token) of the user is missing or not valid: " + name + " is not run.");
                return;
            }
            String result = ((Action) webAction).execute();
            if (redirect[0] != null)
            {
                exchange.getResponseHeaders().add("Location", redirect[0]);
                send(exchange, 302, "");
                return;
            }
            Element view = null;
            for (Element candidate : elements(action, "view"))
            {
                view = result.equals(candidate.attributeValue("name")) ? candidate : view;
            }
            if (view == null && !result.equals("securitybreach"))
            {
                send(exchange, 500, "No view for the result [" + result + "] of " + name);
                return;
            }
            // The host's global result "securitybreach" renders its permission-error page.
            sendView(exchange, view == null ? 403 : 200, view == null ? SECURITY_BREACH : view.getTextTrim(), webAction);
        }
        catch (Exception e)
        {
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            send(exchange, 500, trace.toString());
        }
    }

    private void sendView(HttpExchange exchange, int status, String template, Object webAction) throws IOException
    {
        // The template sees only the action; the host's Velocity context also holds its own
        // helpers, such as the i18n bean and the request.
        Map<String, Object> context = new LinkedHashMap<String, Object>();
        context.put("action", webAction);
        exchange.getResponseHeaders().add("Content-Type", "text/html; charset=UTF-8");
        send(exchange, status, velocity.render(template, context));
    }

    /** The method that runs a command (doExecute, when none is named), declared by the action's class or one of its bases. */
    private static Method commandMethod(Class<?> type, String name) throws NoSuchMethodException
    {
        for (Class<?> declaring = type; declaring != null; declaring = declaring.getSuperclass())
        {
            for (Method method : declaring.getDeclaredMethods())
            {
                if (method.getName().equals(name) && method.getParameterCount() == 0)
                {
                    return method;
                }
            }
        }
        throw new NoSuchMethodException(type.getName() + "." + name);
    }

    /** Jersey 1 over the JDK server for a rest module; its resources are created by the container. */
    private HttpHandler restHandler(Element rest) throws IOException, ClassNotFoundException
    {
        Set<Class<?>> resourceClasses = new HashSet<Class<?>>();
        for (Element element : elements(rest, "package"))
        {
            String folder = element.getTextTrim().replace('.', '/') + "/";
            for (String entry : pluginEntries())
            {
                if (entry.startsWith(folder) && entry.endsWith(".class") && entry.indexOf('/', folder.length()) < 0)
                {
                    Class<?> type = pluginLoader.loadClass(entry.substring(0, entry.length() - 6).replace('/', '.'));
                    if (type.isAnnotationPresent(Path.class))
                    {
                        resourceClasses.add(type);
                    }
                }
            }
        }
        DefaultResourceConfig config = new DefaultResourceConfig(resourceClasses);
        ObjectMapper mapper = new ObjectMapper();
        mapper.setAnnotationIntrospector(new org.codehaus.jackson.map.AnnotationIntrospector.Pair(
                new org.codehaus.jackson.map.introspect.JacksonAnnotationIntrospector(), new org.codehaus.jackson.xc.JaxbAnnotationIntrospector()));
        // Every Iterable is written as a JSON array (also the lazy views of Guava, which have getters).
        org.codehaus.jackson.map.ser.CustomSerializerFactory serializers = new org.codehaus.jackson.map.ser.CustomSerializerFactory();
        serializers.addGenericMapping(Iterable.class, new org.codehaus.jackson.map.JsonSerializer<Iterable>()
        {
            public void serialize(Iterable values, org.codehaus.jackson.JsonGenerator json, org.codehaus.jackson.map.SerializerProvider provider)
                    throws IOException
            {
                json.writeStartArray();
                for (Object value : values)
                {
                    provider.defaultSerializeValue(value, json);
                }
                json.writeEndArray();
            }
        });
        mapper.setSerializerFactory(serializers);
        config.getSingletons().add(new JacksonJsonProvider(mapper));
        config.getSingletons().add(new ServletRequestProvider());
        config.getContainerRequestFilters().add((ContainerRequestFilter) (ContainerRequest request) -> {
            authenticate(request.getHeaderValue(USER_HEADER));
            // The request being served, for the actions that REST resources run (HttpServletVariables).
            ActionContext.setContext(new ActionContext());
            ServletActionContext.setRequest(Servlets.request(request));
            return request;
        });
        // As the host's REST framework: a call without a user reaches only what is @AnonymousAllowed.
        config.getResourceFilterFactories().add((ResourceFilterFactory) method -> method.isAnnotationPresent(AnonymousAllowed.class)
                || method.getResource().isAnnotationPresent(AnonymousAllowed.class) ? null : List.of(new ResourceFilter()
        {
            public ContainerRequestFilter getRequestFilter()
            {
                return request -> {
                    if (authenticationContext.getLoggedInUser() == null)
                    {
                        throw new WebApplicationException(401);
                    }
                    return request;
                };
            }

            public ContainerResponseFilter getResponseFilter()
            {
                return null;
            }
        }));
        Map<Class<?>, Object> resources = new LinkedHashMap<Class<?>, Object>();
        IoCComponentProviderFactory factory = new IoCComponentProviderFactory()
        {
            public IoCFullyManagedComponentProvider getComponentProvider(Class<?> type)
            {
                return getComponentProvider(null, type);
            }

            public IoCFullyManagedComponentProvider getComponentProvider(com.sun.jersey.core.spi.component.ComponentContext context, Class<?> type)
            {
                if (type.getClassLoader() != pluginLoader && !config.getRootResourceClasses().contains(type))
                {
                    return null;
                }
                return new IoCFullyManagedComponentProvider()
                {
                    public ComponentScope getScope()
                    {
                        return ComponentScope.Singleton;
                    }

                    public Object getInstance()
                    {
                        return resources.computeIfAbsent(type, container::create);
                    }
                };
            }
        };
        return ContainerFactory.createContainer(HttpHandler.class, config, factory);
    }

    /** Hands a REST resource the servlet request of the call (@Context HttpServletRequest), the one the request filter set. */
    @javax.ws.rs.ext.Provider
    public static class ServletRequestProvider implements com.sun.jersey.spi.inject.InjectableProvider<javax.ws.rs.core.Context, java.lang.reflect.Type>
    {
        public ComponentScope getScope()
        {
            return ComponentScope.PerRequest;
        }

        public com.sun.jersey.spi.inject.Injectable<?> getInjectable(com.sun.jersey.core.spi.component.ComponentContext context,
                javax.ws.rs.core.Context annotation, java.lang.reflect.Type type)
        {
            // Only HttpServletRequest is injected; Jersey's servlet container also injects the
            // response, the servlet context and the servlet config through @Context.
            if (type != javax.servlet.http.HttpServletRequest.class)
            {
                return null;
            }
            return new com.sun.jersey.server.impl.inject.AbstractHttpContextInjectable<javax.servlet.http.HttpServletRequest>()
            {
                public javax.servlet.http.HttpServletRequest getValue(com.sun.jersey.api.core.HttpContext httpContext)
                {
                    return ServletActionContext.getRequest();
                }
            };
        }
    }

    /** The names of the files in the plug-in (its jar, or its classes folder). */
    private List<String> pluginEntries() throws IOException
    {
        List<String> entries = new ArrayList<String>();
        if (pluginFile.isDirectory())
        {
            try (Stream<java.nio.file.Path> files = Files.walk(pluginFile.toPath()))
            {
                files.forEach(file -> entries.add(pluginFile.toPath().relativize(file).toString().replace(File.separatorChar, '/')));
            }
        }
        else
        {
            try (JarFile jar = new JarFile(pluginFile))
            {
                jar.stream().forEach(entry -> entries.add(entry.getName()));
            }
        }
        return entries;
    }

    private static Map<String, String[]> parameters(HttpExchange exchange) throws IOException
    {
        Map<String, List<String>> values = new LinkedHashMap<String, List<String>>();
        String query = exchange.getRequestURI().getRawQuery();
        // The body is parsed as form data for any method and content type, whereas a servlet
        // container does so only for a POST of application/x-www-form-urlencoded.
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pairs : new String[] { query, body })
        {
            if (pairs == null || pairs.isEmpty())
            {
                continue;
            }
            for (String pair : pairs.split("&"))
            {
                int equals = pair.indexOf('=');
                String key = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8);
                String value = equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8);
                values.computeIfAbsent(key, k -> new ArrayList<String>()).add(value);
            }
        }
        Map<String, String[]> parameters = new LinkedHashMap<String, String[]>();
        values.forEach((key, list) -> parameters.put(key, list.toArray(new String[0])));
        return parameters;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException
    {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(bytes);
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Element> elements(Element element)
    {
        return element.elements();
    }

    @SuppressWarnings("unchecked")
    private static List<Element> elements(Element element, String name)
    {
        return element.elements(name);
    }

    /** A web action of the host: its class, alias, and views by result. */
    private static Element hostAction(String className, String alias, String... views)
    {
        Element action = org.dom4j.DocumentHelper.createElement("action");
        action.addAttribute("name", className).addAttribute("alias", alias);
        for (int i = 0; i < views.length; i += 2)
        {
            action.addElement("view").addAttribute("name", views[i]).setText(views[i + 1]);
        }
        return action;
    }
}
