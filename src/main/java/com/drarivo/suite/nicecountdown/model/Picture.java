/*
 * Maps a picture to the Pictrues table through ActiveAndroid; picId is unique, so saving a stored
 * picId replaces that row.
 */
package com.drarivo.suite.nicecountdown.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "Pictrues")
public class Picture extends Model {

    @Column(name = "PicId", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    public String picId;

    @Column(name = "ImageUrl")
    public String imageUrl;

    @Column(name = "Sort")
    public int sort;

}
