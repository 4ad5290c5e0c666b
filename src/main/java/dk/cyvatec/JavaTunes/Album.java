package dk.cyvatec.JavaTunes;

import java.util.Vector;

final class Album {

	Vector tracks = new Vector();
	public String
	artist ="",
	albumName = "",
	trackNumber = "";

	public int trackCount = 0;
	public int cursor = -1;

	public Album(String artist,String albumName,String trackNumber){
		this.artist = artist;
		this.albumName = albumName;
		this.trackNumber = trackNumber;
	}

	public String toString(){
		return artist + ", "+albumName+", "+trackNumber;
	}

	public boolean sameAs(Album alb){
		return (artist+albumName).equals(alb.artist+alb.albumName);
	}

	public boolean isComplete(){
		if(trackCount < 2){
			return false;
		}
		try{
			Song last = (Song) tracks.lastElement();
			int lastNumber = Integer.parseInt(last.track);
			if(trackCount != lastNumber){//if trackcount doesnt match the number  it is incomplete
				return false;
			}
			//every number from 1 up must be in its place
			for(int i = 1; i <= lastNumber;i++){
				if(i != Integer.parseInt(((Song) tracks.get(i-1)).track)){//if counter is out of place it is incompl.
					return false;
				}
			}
		}
		catch(Exception e){}//if the values are not integers we assume it is ok
		return true;
	}
//make a vector of tracks

	public void addTrack(Song t){
		tracks.add(t);
		trackCount++;
	}

	public Song firstTrack(){
		return (Song) tracks.get(0); //first
	}


	public Song nextTrack(){
		cursor++;
		if(cursor < tracks.size()){
		 return (Song) tracks.get(cursor);
		}
		return null;
	}

	//resets the cursor to -1 when there is no next track
	public boolean hasNext(){
		boolean temp =cursor < tracks.size()-1;
		if(!temp){cursor=-1;}
		return temp;
	}
}
