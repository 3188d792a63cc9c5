/*
 * Describes one imported document file; every field is a String, and name, fullName and path have
 * getters and setters while size has only a setter.
 */
package com.pelnevo.farmer.bean;

/**
 * description：本地文档（导入书籍），以 JSON 列表存入 SP "sp_doc"
 */
public class DocBean {
    /**
     * Stored separately from fullName, so a rename must update both fields.
     */
    private String name;// 文件名，不含扩展名
    private String fullName;
    private String path;
    private String size;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
