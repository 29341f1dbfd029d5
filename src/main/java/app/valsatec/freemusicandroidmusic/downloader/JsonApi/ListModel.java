/*
 * Mutable holder for one list row: title, image, url, description and license url, each set and
 * read through plain accessors. Url and description start empty, while title, image and ccurl stay
 * null until set.
 */
package app.valsatec.freemusicandroidmusic.downloader.JsonApi;

public class ListModel {

	private String Image;
	private String title;
	private String Url="";
    private String description="";
    private String ccurl;
     

	public void setTitle(String string) {
		this.title=string;
	}
	public void setCCurl(String strings){
				this.ccurl=strings;
	}
	public void setDescription(String strings) {
		this.description=strings;
	}
	public void setImage(String strings) {
		Image=strings;
	}
	public void setUrl(String key) {
		this.Url=key;
	}
	
	public String getTitle(){
		
		return title;
	}
	public String getDescrition(){
		
		return description;
	}
	
	public String getCCurl(){
		
		return ccurl;
	}

	public String getImage(){
		
		return Image;
	}
	public String getUrl(){
		
		return Url;
	}
	
	
}
