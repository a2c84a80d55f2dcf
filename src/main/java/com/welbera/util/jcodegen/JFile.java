/*
 * Collects a package name, import strings and JClass builders, then save writes them as one UTF-8
 * source file. Classes are rendered with toString in the order addClass created them, so the
 * builders must be complete before save is called.
 */
package com.welbera.util.jcodegen;

import com.welbera.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件操作类
 */
public class JFile extends JavaCodeGen {

	private String path;
	private String pkg;
	private String name;
	private String ext;
	private Boolean createPkgFolders;
	private List<JClass> clazz = new ArrayList<JClass>();
	private List<String> imports = new ArrayList<String>();;
	
	public JFile(String path, String pkg, String name) {
		this(path,pkg,name,"java",false);
	}
	
	public JFile(String path, String pkg, String name, String ext, Boolean createPkgFolders) {
		this.path = path;
		this.pkg = pkg;
		this.name = name;
		this.ext = ext;
		this.createPkgFolders = createPkgFolders; 
	}

	public void addImport(String clazz) {
		imports.add(clazz);
	}
	
	public JClass addClass(String name) {
		JClass c = new JClass(name,"",new StringBuffer());
		clazz.add(c);
		return c;
	}

	public JClass addClass(String name, String externs) {
		JClass c = new JClass(name,externs,new StringBuffer());
		clazz.add(c);
		return c;
	}
	
	public void save() throws IOException {
		File folder = null;
		// With createPkgFolders set, dots in pkg become path segments; for example "a.b" writes
		// under path/a/b.
		if(createPkgFolders) {
			String sub = pkg.replace(".", "/");
			folder = new File(path,sub);
		}else {
			folder = new File(path);
		}
		if(!folder.exists()) folder.mkdirs();
		
		File cf = new File(folder.getPath(),name+"."+ext);
		// An existing file is deleted first and FileOutputStream then recreates it, so no old
		// content remains.
		if(cf.exists()) {
			cf.delete();
		}else{
			cf.createNewFile();
		}

		StringBuffer bs = new StringBuffer();
		
		// An empty pkg omits the package line; each import is written after "import " exactly as
		// given, one per line.
		if(!"".equals(pkg)) bs.append("package "+pkg+";").append(StringUtil.Separator);
		
		int size = imports.size();
		for(int i=0;i<size;i++) {
			bs.append(StringUtil.Separator).append("import "+imports.get(i));
		}
		
		int size1 = clazz.size();
		for(int i=0;i<size1;i++) {
			bs.append(StringUtil.Separator).append(clazz.get(i).toString());
		}

		FileOutputStream fis = new FileOutputStream(cf);
		fis.write(bs.toString().getBytes("UTF-8"));
		fis.flush();
		fis.close();
	}
}
