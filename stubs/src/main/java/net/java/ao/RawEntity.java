// Stand-in for the host's ActiveObjects (net.java.ao): an entity, a row of its table; setters
// change it, save() writes the changes.
package net.java.ao;

public interface RawEntity<K>
{
    void save();
}
