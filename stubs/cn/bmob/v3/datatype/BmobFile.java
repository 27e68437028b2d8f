/** Stand-in for the Bmob SDK's file reference: a file name and its download url. */
package cn.bmob.v3.datatype;

public class BmobFile {
	private String filename;
	private String url;

	public BmobFile(String fileName, String url) {
		this.filename = fileName;
		this.url = url;
	}

	public String getFileUrl() {
		return url;
	}
}
