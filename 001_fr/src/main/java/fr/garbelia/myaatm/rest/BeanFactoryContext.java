/*
 * Carries per-request rendering options for REST bean factories: an HttpVariablesProxy plus flags
 * derived from an expand string. setExpand recomputes five flags by substring search, while
 * showDisabled is only set directly. The flag setters return this for chaining. The constructors
 * delegate in sequence, so the expand-taking one stores the proxy first and then parses expand.
 */
package fr.garbelia.myaatm.rest;

import fr.garbelia.myaatm.web.action.HttpVariablesProxy;

public class BeanFactoryContext {

	private HttpVariablesProxy httpVariablesProxy;
	/**
	 * The empty default leaves every expand-derived flag false until setExpand is called.
	 */
	private String expand = "";

	private boolean expandOps = false;
	private boolean humanReadable = false;
	private boolean showDisabled = false;
	private boolean expandChildren = false;
	private boolean expandProjects = false;
	private boolean expandSchemes = false;

	public BeanFactoryContext() {
	}

	public BeanFactoryContext(final HttpVariablesProxy _httpVariablesProxy) {
		this();
		setHttpVariablesProxy(_httpVariablesProxy);
	}

	public BeanFactoryContext(final HttpVariablesProxy _httpVariablesProxy, final String _expand) {
		this(_httpVariablesProxy);
		setExpand(_expand);
	}

	public boolean isExpandOps() {
		return expandOps;
	}

	public boolean isHumanReadable() {
		return humanReadable;
	}

	/**
	 * Called after setExpand, this wins. Any later setExpand call overwrites it again.
	 */
	public BeanFactoryContext setExpandOps(boolean expandOps) {
		this.expandOps = expandOps;
		return this;
	}

	public boolean isShowDisabled() {
		return showDisabled;
	}

	public BeanFactoryContext setShowDisabled(boolean showDisabled) {
		this.showDisabled = showDisabled;
		return this;
	}

	public boolean isExpandChildren() {
		return expandChildren;
	}

	/**
	 * Projects and schemes have no setters, so only setExpand changes these two flags.
	 */
	public boolean isExpandProjects() {
		return expandProjects;
	}

	public boolean isExpandSchemes() {
		return expandSchemes;
	}

	public BeanFactoryContext setExpandChildren(boolean expandChildren) {
		this.expandChildren = expandChildren;
		return this;
	}

	public HttpVariablesProxy getHttpVariablesProxy() {
		return httpVariablesProxy;
	}

	public BeanFactoryContext setHttpVariablesProxy(
			HttpVariablesProxy _httpVariablesProxy) {
		this.httpVariablesProxy = _httpVariablesProxy;
		return this;
	}

	public String getExpand() {
		return expand;
	}

	/**
	 * Every call rewrites all five flags, discarding values set earlier through setExpandOps or
	 * setExpandChildren. Matching is plain contains, so "operations,human" sets expandOps and
	 * humanReadable and leaves the other three false. Null clears all five flags and stores null
	 * as expand.
	 */
	public void setExpand(String _expand) {
		this.expand = _expand;

		expandOps = _expand != null && _expand.contains("operations");
		expandChildren = _expand != null && _expand.contains("children");
		expandProjects = _expand != null && _expand.contains("projects");
		expandSchemes = _expand != null && _expand.contains("schemes");
		humanReadable = _expand != null && _expand.contains("human");
	}

}
