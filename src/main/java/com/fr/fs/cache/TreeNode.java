/*
 * Builds a tree of TreeBean nodes in which each node keeps its children in a TreeMap keyed by id,
 * so children come back in id-string order. Each node also keeps a reference to its parent, set
 * when it is added. Display names and id paths are built by recursing up to the top ancestor and
 * appending on the way back, leaving out the node whose id is ID_ROOT. Child lists are copied out
 * under a lock on the map, and createJSONConfig recurses down through those copies to produce
 * nested JSON.
 */
package com.fr.fs.cache;

import com.fr.data.dao.TreeBean;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.ArrayUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class TreeNode implements Serializable {

    /**
     * Id of the root node, whose text and id are left out of show names and paths.
     */
    public final static String ID_ROOT = "-1";
    public final static String ID_ROOT_PARENT = "-2";

    private TreeNode parent = null;

    private TreeBean bean;

    /**
     * Sorted by key; addNode, removeNode and getNodes lock on this map.
     */
    private Map<String, TreeNode> nodeMap = new TreeMap<String, TreeNode>();

    protected TreeNode(TreeBean bean) {
        this.setBean(bean);

    }

    protected void removeSelf() {
        if (parent == null) {
            return;
        }
        // Detaches this node from its parent's child map, using this node's bean id as the key.
        parent.removeNode(this.getBean().getId());
    }

    public void addNode(String id, TreeNode node) {
        synchronized (nodeMap) {
            this.nodeMap.put(id, node);
        }
        // The parent is set outside the lock; adding under an id that is already present replaces
        // the earlier child in the map.
        node.setParent(this);
    }

    private void setParent(TreeNode node) {
        this.parent = node;
    }

    public String getShowName(String split) {
        StringBuffer sb = new StringBuffer();
        this.appendName(sb, split);
        return sb.toString();
    }

    /**
     * With root, then a node with text Sales, then a node with text East, and split "/", the
     * result is Sales/East; the separator is written only once the buffer already holds text.
     */
    private void appendName(StringBuffer sb, String split) {
        if (this.parent != null) {
            parent.appendName(sb, split);
        }
        if (!ComparatorUtils.equals(this.getBean().getId(), ID_ROOT)) {
            if (split != null && sb.length() > 0) {
                sb.append(split);
            }
            sb.append(this.getBean().getText());
        }
    }

    public String[] getPath() {
        List<String> idList = new ArrayList<String>();
        this.appendPath(idList);
        return idList.toArray(new String[idList.size()]);
    }

    private void appendPath(List<String> idList) {
        if (this.parent != null) {
            parent.appendPath(idList);
        }
        if (!ComparatorUtils.equals(this.getBean().getId(), ID_ROOT)) {
            // Ids are collected top-down with the root left out; for example, [A, B] for node B
            // under A under the root.
            idList.add(new String(this.getBean().getId()));
        }
    }

    public TreeNode[] getNodes() {
        return (TreeNode[]) getNodes(false);
    }

    protected String[] getNodeIDs() {
        return (String[]) getNodes(true);
    }

    /**
     * Builds a typed String[] or TreeNode[] so the casts in getNodes and getNodeIDs succeed;
     * callers get a copy that later changes to the map do not affect.
     */
    private Object[] getNodes(boolean onlyId) {

        Object[] list;

        synchronized (nodeMap) {

            Iterator<Map.Entry<String, TreeNode>> iterator = nodeMap.entrySet().iterator();

            List<Object> nodeList = new ArrayList<Object>(nodeMap.size());

            while (iterator.hasNext()) {
                Map.Entry<String, TreeNode> item = iterator.next();
                if (onlyId) {
                    nodeList.add(item.getKey());
                } else {
                    nodeList.add(item.getValue());
                }
            }

            if (onlyId) {
                list = nodeList.toArray(new String[nodeList.size()]);
            } else {
                list = nodeList.toArray(new TreeNode[nodeList.size()]);
            }
        }
        return list;
    }

    public TreeBean getBean() {
        return bean;
    }

    public void setBean(TreeBean bean) {
        this.bean = bean;
    }


    /**
     * 删除子节点
     * @param key 子节点id
     */
    private void removeNode(String key) {
        synchronized(this.nodeMap){
            this.nodeMap.remove(key);
        }
    }

    public JSONObject createJSONConfig() throws JSONException {

        JSONObject jo = this.getBean().createJSONConfig();

        TreeNode[] nodes = this.getNodes();

        if(!ArrayUtils.isEmpty(nodes)){
            // Only nodes with children get these flags and a ChildNodes array; leaves keep just
            // the bean's own config.
            jo.put("hasChildren",true);
            jo.put("showcheck",true);
            jo.put("isEnable", true);
            JSONArray ja = new JSONArray();
            for(int i = 0; i< nodes.length; i++){
                ja.put(nodes[i].createJSONConfig());
            }
            jo.put("ChildNodes",ja);
        }

        return jo;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // With result at 1, this gives h + (h ^ (h >>> 32)) for bean hash h; Java masks an int
        // shift distance to five bits, so h >>> 32 equals h, the XOR is 0, and result is h.
        result = getBean().hashCode() * result + (getBean().hashCode() ^ (getBean().hashCode() >>> 32));
        result = prime * result + (parent == null ? 0 : parent.getBean().hashCode());
        result = prime * result + nodeMap.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        TreeNode other = (TreeNode) obj;
        // Beans are compared with equals4Properties, parents by their bean only, and children
        // through the maps' equals, which calls each child's equals in turn.
        if (!getBean().equals4Properties(other.getBean())) return false;
        if (!ComparatorUtils.equals(parent == null ? null : parent.getBean(), other.parent == null ? null : other.parent.getBean())) return false;
        if (!nodeMap.equals(other.nodeMap)) return false;
        return true;
    }
}
