package galnolix.apps.hockeyboard;

public class LiveBroadcastItemData
{
	// SHAIBA - гол
	// SVISTOK - удаление
	// OUT - выход со скамьи
	// IN - выход на смену
	// TIME_OUT - таймаут
	
	public final static int EMPTY = 0;
	public final static int SHAIBA = 1;
	public final static int SVISTOK = 2;
	public final static int OUT = 3;
	public final static int IN = 4;
	public final static int TIME_OUT = 5;
	
	public String Time;
	public int IconStatus = EMPTY;
	public String Text;
	
	public LiveBroadcastItemData(String time, int iconStatus, String text)
	{
		Time = time;
		IconStatus = iconStatus;
		Text = text;
	}
}
