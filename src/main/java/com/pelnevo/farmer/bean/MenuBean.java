/*
 * Holds a menu as three lists, esb, cub and inb, whose elements each wrap a list of id and name
 * class entries; the nesting is built from plain getters and setters only.
 */
package com.pelnevo.farmer.bean;

import java.util.List;

public class MenuBean {

	private List<EsbBean> esb;

	private List<CubBean> cub;

	private List<InbBean> inb;

	public List<EsbBean> getEsb() {
		return esb;
	}

	public void setEsb(List<EsbBean> esb) {
		this.esb = esb;
	}

	public List<CubBean> getCub() {
		return cub;
	}

	public void setCub(List<CubBean> cub) {
		this.cub = cub;
	}

	public List<InbBean> getInb() {
		return inb;
	}

	public void setInb(List<InbBean> inb) {
		this.inb = inb;
	}

	/**
	 * Declared as a non-static inner class, so each instance must be created through an enclosing
	 * MenuBean instance; the same holds for the three classes below.
	 */
	public class EsbBean {
		private List<ClassArrayBeanX> classArray;

		public List<ClassArrayBeanX> getClassArray() {
			return classArray;
		}

		public void setClassArray(List<ClassArrayBeanX> classArray) {
			this.classArray = classArray;
		}

	}

	public class CubBean {
		private List<ClassArrayBeanX> classArray;

		public List<ClassArrayBeanX> getClassArray() {
			return classArray;
		}

		public void setClassArray(List<ClassArrayBeanX> classArray) {
			this.classArray = classArray;
		}

	}

	public class InbBean {
		private List<ClassArrayBeanX> classArray;

		public List<ClassArrayBeanX> getClassArray() {
			return classArray;
		}

		public void setClassArray(List<ClassArrayBeanX> classArray) {
			this.classArray = classArray;
		}

	}

	/**
	 * Shared element type for all three wrappers: an id and a name, both strings.
	 */
	public class ClassArrayBeanX {
		private String id;
		private String name;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

}
