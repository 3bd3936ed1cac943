/*
 * Holds the system manager's favorite nodes in a memory list that is filled from and written back
 * to the platform configuration through readXML and writeXML. Saving or deleting a node rewrites
 * the FSConfig resource right away. IDs come from a counter that init recomputes from the loaded
 * nodes, so init needs to follow readXML or new nodes may reuse an existing ID. Every instance
 * method synchronizes on the single instance.
 */
package com.fr.fs.control.systemmanager;

import com.fr.base.FRContext;
import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.FavoriteNode;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 超级管理员的收藏夹, 存于平台配置中
 */
public class SystemManagerFavoriteAndADHOC implements XMLReadable {
    private static SystemManagerFavoriteAndADHOC sm;

    private List<FavoriteNode> favoriteNodes = new ArrayList<FavoriteNode>();
    /**
     * Next ID to hand out; readXML does not update it, init does.
     */
    private long nextID = 1;

    public static SystemManagerFavoriteAndADHOC getInstance() {
        if (sm == null) {
            sm = new SystemManagerFavoriteAndADHOC();
        }
        return sm;
    }

    /**
     * 读取后按已有节点确定下一个ID
     */
    public synchronized void init() {
        // Example: loaded IDs 3 and 7 give nextID 8; an empty list, or nodes read without an id
        // (-1), leave it at 1.
        nextID = 1;
        for (FavoriteNode node : favoriteNodes) {
            nextID = Math.max(nextID, node.getId() + 1);
        }
    }

    public synchronized List<FavoriteNode> findSysFavoriteNodes() {
        // Returns a new list so callers can iterate while other threads save or delete; the nodes
        // inside are the same objects.
        return new ArrayList<FavoriteNode>(favoriteNodes);
    }

    public synchronized void saveFavoriteNode(FavoriteNode node) throws Exception {
        // The counter advances and the node is added before writeResource, so if writing fails
        // both changes remain in memory.
        node.setId(nextID++);
        favoriteNodes.add(node);
        FRContext.getCurrentEnv().writeResource(FSConfig.getProviderInstance());
    }

    public synchronized boolean deleteFavoriteNodeById(long id) throws Exception {
        // Removes the first node with the ID and writes the configuration only then; no match
        // returns false without a write.
        Iterator<FavoriteNode> it = favoriteNodes.iterator();
        while (it.hasNext()) {
            if (it.next().getId() == id) {
                it.remove();
                FRContext.getCurrentEnv().writeResource(FSConfig.getProviderInstance());
                return true;
            }
        }
        return false;
    }

    public synchronized void readXML(XMLableReader reader) {
        // The attribute event clears the list, so a re-read replaces the nodes rather than
        // appending; missing node attributes fall back to the defaults given below.
        if (reader.isAttr()) {
            favoriteNodes.clear();
        } else if (reader.isChildNode() && "FavoriteNode".equals(reader.getTagName())) {
            FavoriteNode node = new FavoriteNode(reader.getAttrAsLong("userId", -999L),
                    reader.getAttrAsInt("type", 0), reader.getAttrAsLong("entryid", -1L));
            node.setId(reader.getAttrAsLong("id", -1L));
            favoriteNodes.add(node);
        }
    }

    public synchronized void writeXML(XMLPrintWriter writer) {
        // Writes the same four attributes readXML reads, so nodes keep their IDs across a write
        // and a re-read.
        for (FavoriteNode node : favoriteNodes) {
            writer.startTAG("FavoriteNode").attr("id", node.getId()).attr("userId", node.getUserId())
                    .attr("type", node.getType()).attr("entryid", node.getEntryid()).end();
        }
    }
}
