/*
 * Sorts items into a tree of groups. addData asks the path provider for the item's GroupDataPath,
 * then searchGroupData walks that path one key at a time and creates missing children through the
 * subclass factory getNewGroupData. The leaf group runs evaluateData and then stores the item by
 * its key. Each child sits in its parent's map under the string form of its path up to that level,
 * and it inherits the parent's path provider, name translator, comparator and root. level counts
 * steps from the root, while depth carries the deepest level reached up to every ancestor.
 */
package fr.garbelia.jira.report.core;

import com.atlassian.jira.util.json.JSONArray;
import com.atlassian.jira.util.json.JSONException;
import com.atlassian.jira.util.json.JSONObject;

import fr.garbelia.jira.report.core.exception.DataEvaluationException;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public abstract class AGroupData {

    /**
     * Orders groups by the JSON text of their last key, so values compare as text: {"a":"10"}
     * sorts before {"a":"9"}. Both groups need a key, and a root built from an empty path has
     * none.
     */
    private static Comparator<AGroupData> DEFAULT_COMPARATOR = new Comparator<AGroupData>() {

        @Override
        public int compare(AGroupData _data1, AGroupData _data2) {
            return _data1.getGroupDataKey().toString().compareTo(_data2.getGroupDataKey().toString());
        }
    };

    private AGroupData             rootParent  = null;

    private AGroupData             parent      = null;

    private GroupDataKey           groupDataKey;

    private GroupDataPath          groupDataPath;

    private String                 name        = null;

    private String                 path        = null;

    /**
     * Insertion position among the parent's children, not the sorted position in the TreeMap;
     * getIndexPath is built from it.
     */
    private long                   index       = 0;

    /**
     * Keys are path strings such as [{"a":"x"}, {"b":"y"}], so iteration follows that text rather
     * than insertion order.
     */
    private Map<String, AGroupData> groupDatas = new TreeMap<String, AGroupData>();

    /**
     * Items of a leaf group, keyed by getKey; an item whose key is already present replaces the
     * earlier one.
     */
    private Map<Object, IMappable> datas;

    private IPathProvider          pathProvider;

    private INameTranslator        nameTranslator;

    private Comparator<AGroupData> comparator;

    private int                    level         = 0;

    /**
     * Largest level of any group created below this one; it stays 0 for a group without children.
     */
    private int                    depth         = 0;

    private boolean                firstEvaluation = false;

    protected AGroupData() {
    }

    /**
     * The last key of the path becomes this group's key; a null or empty path leaves the key null,
     * as for a root. Attaching to a parent raises the depth of that parent and of all its
     * ancestors to this level.
     */
    public AGroupData(final GroupDataPath _groupDataPath, final AGroupData _parent) {
        this.groupDataPath = _groupDataPath;
        if (_parent != null) {
            setPathProvider(_parent.getPathProvider());
        }
        if (_groupDataPath != null && !_groupDataPath.isEmpty()) {
            this.groupDataKey = _groupDataPath.get(_groupDataPath.size() - 1);
        }

        this.setParent(_parent);
        if (_parent != null) {
            this.level = _parent.getLevel() + 1;
            _parent.setDepth(level);
        } else {
            setRootParent(this);
        }
    }

    /**
     * The name is the text after the last path delimiter, so "a.b.c" with "." gives "c"; text
     * without a delimiter is kept whole because lastIndexOf returns -1. The delimiter comes from
     * the provider copied from the parent, so a non-null path needs such a parent.
     */
    public AGroupData(String _path, final AGroupData _parent) {
        this.setPath(_path);
        if (_parent != null) {
            setPathProvider(_parent.getPathProvider());
        }
        if (_path != null) {
            this.setName(_path.substring(_path.lastIndexOf(getPathProvider().getPathDelimiter()) + 1));
        }

        this.setParent(_parent);
        if (_parent != null) {
            this.level = _parent.getLevel() + 1;
            _parent.setDepth(level);
        } else {
            setRootParent(this);
        }
    }

    public abstract AGroupData getNewGroupData(final GroupDataPath _groupDataPath, AGroupData _parent);

    /**
     * Returns the deepest group for the item's path and creates groups along the way; an empty
     * path throws an Exception with an empty message.
     */
    public AGroupData getGroupData(IMappable _data) throws Exception {
        AGroupData grpData = null;
        GroupDataPath groupDataPath = this.getPathProvider().getGroupDataPath(_data);
        GroupDataPath searchedGroupDataPath = new GroupDataPath();

        Iterator<GroupDataKey> itGroupDataKey = groupDataPath.iterator();

        if (itGroupDataKey.hasNext()) {
            searchedGroupDataPath.add(itGroupDataKey.next());

            grpData = searchGroupData(searchedGroupDataPath, itGroupDataKey);

        } else {
            throw new Exception("");
        }
        return grpData;
    }

    /**
     * Concatenates, with no separator, the text of the "key" object of the first _pathDepth
     * entries; with depth 2 and three entries, only entries 0 and 1 are used. On a JSON error it
     * prints the trace and returns what was built so far.
     */
    protected String getGroupDataKey(JSONArray _jsonPath, Long _pathDepth) {
        StringBuffer groupDataKey = new StringBuffer();

        try {
            for (int i = 0; i < _jsonPath.length() && i < _pathDepth; i++) {
                JSONObject json = (JSONObject) _jsonPath.get(i);
                String jsonTxt = json.getJSONObject("key").toString();
                groupDataKey.append(jsonTxt);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return groupDataKey.toString();
    }

    /**
     * One path list grows in place as the walk descends, so each level looks up its own prefix:
     * for keys A and B the root looks up [A], then its child appends B and looks up [A, B] in its
     * own map. A new child gets this group's settings, and getComparator fills in the default
     * first, so the child's comparator is never null.
     */
    protected AGroupData searchGroupData(GroupDataPath _searchedGroupDataPath, Iterator<GroupDataKey> _itGroupDataKey) {
        AGroupData grpData = getGroupData(_searchedGroupDataPath);
        if (grpData == null) {
            grpData = addGroupData(getNewGroupData(_searchedGroupDataPath, this));
            grpData.setPathProvider(getPathProvider());
            grpData.setNameTranslator(getNameTranslator());
            grpData.setComparator(getComparator());
            // A group with no root set, such as one built with the no-arg constructor, becomes the
            // root of the groups it creates.
            if(this.getRootParent() == null){
                grpData.setRootParent(this);
            } else {
                grpData.setRootParent(this.getRootParent());
            }
        }

        if (_itGroupDataKey.hasNext()) {
            GroupDataKey groupDataKey = _itGroupDataKey.next();
            _searchedGroupDataPath.add(groupDataKey);
            grpData = grpData.searchGroupData(_searchedGroupDataPath, _itGroupDataKey);
        }
        return grpData;
    }

    public AGroupData getGroupData(String _name) {
        return getGroupDatas().get(_name);
    }

    public AGroupData getGroupData(GroupDataPath _groupDataPath) {
        return getGroupDatas().get(_groupDataPath.toString());
    }

    public boolean hasData() {
        return datas != null && datas.size() > 0;
    }

    /**
     * evaluateData runs before the item is stored, so a DataEvaluationException leaves the item
     * out.
     */
    public void addData(IMappable _data) throws Exception {
        AGroupData targetGroup = getGroupData(_data);
        if (targetGroup != null) {
            targetGroup.evaluateData(_data);
            targetGroup.getDatas().put(
                    _data.getKey(), _data);
        }
    }

    protected abstract void evaluateData(IMappable _data) throws DataEvaluationException;

    /**
     * index is the map size minus one after the put: 2 for the third distinct path. A path that is
     * already present is replaced.
     */
    public AGroupData addGroupData(AGroupData _groupData) {
        String key = _groupData.getGroupDataPath().toString();
        getGroupDatas().put(key, _groupData);
        _groupData.index = getGroupDatas().size() - 1;
        return _groupData;
    }

    public AGroupData getParent() {
        return parent;
    }

    public boolean hasParent() {
        return getParent() != null;
    }

    public Map<String, AGroupData> getGroupDatas() {
        if (this.groupDatas == null) {
            this.groupDatas = new TreeMap<String, AGroupData>();
        }
        return groupDatas;
    }

    public void setParent(AGroupData _data) {
        this.parent = _data;
    }

    public String getIndexPath(AGroupData _Data) {
        return this.getIndexPath() + "_" + String.valueOf(_Data.getIndex());
    }

    /**
     * The root yields an empty string and each step down appends "_" and the child's index, so a
     * child at index 0 whose own child has index 2 gives "_0_2".
     */
    public String getIndexPath() {
        String indexPath = "";
        if (parent != null) {
            indexPath = this.parent.getIndexPath(this);
        }
        return indexPath;
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String _path) {
        this.path = _path;
    }

    private Map<Object, IMappable> getDatas() {
        if (this.datas == null) {
            this.datas = new HashMap<Object, IMappable>();
        }
        return datas;
    }

    public int getLevel() {
        return level;
    }

    public IPathProvider getPathProvider() {
        return this.pathProvider;
    }

    public void setPathProvider(IPathProvider _provider) {
        this.pathProvider = _provider;
    }

    public String getName() {
        return this.name;
    }

    public String getTranslatedName() {
        if (getNameTranslator() == null) {
            return this.name;
        }
        return this.getNameTranslator().translate(this);
    }

    protected void setName(String _name) {
        this.name = _name;
    }

    /**
     * Needs a name translator to have been set.
     */
    public void enableGraphicalRenderer() {
        getNameTranslator().enableGraphicalRenderer();
    }

    public void disableGraphicalRenderer() {
        getNameTranslator().disableGraphicalRenderer();
    }   
    
    public INameTranslator getNameTranslator() {
        return this.nameTranslator;
    }
    
    protected void setRootParent(AGroupData _rootParent){
        rootParent = _rootParent;
    }
    
    public AGroupData getRootParent(){
        return this.rootParent;
    }

    public void setNameTranslator(INameTranslator translator) {
        this.nameTranslator = translator;
    }
    
    public int getDepth() {
        return depth;
    }
    
    /**
     * Keeps the larger value and pushes it to every ancestor: creating a level-2 grandchild sets
     * depth 2 on its parent and then on the root.
     */
    protected void setDepth(int _depth) {
        depth = Math.max(_depth, depth);
        if(parent != null){
            parent.setDepth(depth);
        }
    }

    public boolean isFirstEvaluation() {
        return this.firstEvaluation;
    }

    public void setFirstEvaluation(boolean firstEvaluation) {
        this.firstEvaluation = firstEvaluation;
    }

    /**
     * Stores the default comparator on the first call when none was set.
     */
    public Comparator<AGroupData> getComparator() {
        if(this.comparator == null){
            this.comparator = DEFAULT_COMPARATOR;
        }
        return comparator;
    }

    public void setComparator(Comparator<AGroupData> comparator) {
        this.comparator = comparator;
    }
    
    public long getIndex() {
        return index;
    }
    
    public GroupDataKey getGroupDataKey() {
        return groupDataKey;
    }
    
    public GroupDataPath getGroupDataPath(){
        return this.groupDataPath;
    }
}
