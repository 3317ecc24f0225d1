/*
 * Adapts a zzfb to the zzlk interface: every method passes its arguments unchanged to one method
 * of the held delegate and returns that method's result as is. The class keeps no state besides
 * the delegate, so calls carry no ordering rules of their own beyond those of zzfb.
 */
package app.analytics;

import android.os.Bundle;

import com.google.android.gms.internal.measurement.zzfb;
import com.google.android.gms.measurement.internal.zzjp;
import com.google.android.gms.measurement.internal.zzjq;
import com.google.android.gms.measurement.internal.zzlk;

import java.util.List;
import java.util.Map;

public final class AnalyticsBridge implements zzlk {
  /**
   * Set once by the constructor and used by every call; a null delegate makes each method throw
   * NullPointerException on first use.
   */
  public final zzfb delegate;

  public AnalyticsBridge(zzfb delegate) {
    this.delegate = delegate;
  }

  @Override
  public final void zza(String str, String str2, Bundle bundle) {
    delegate.zzi(str, str2, bundle);
  }

  @Override
  public final void zzb(String str, String str2, Bundle bundle, long j) {
    delegate.zzj(str, str2, bundle, j);
  }

  @Override
  public final Map zzd(String str, String str2, boolean z) {
    return delegate.zzC(str, str2, z);
  }

  @Override
  public final void zze(zzjp zzjp) {
    delegate.zzd(zzjp);
  }

  @Override
  public final void zzf(zzjq zzjq) {
    delegate.zzf(zzjq);
  }

  @Override
  public final void zzg(zzjq zzjq) {
    delegate.zzg(zzjq);
  }

  /**
   * The four String getters pair off out of name order: zzh reads zzA, zzi reads zzB, zzj reads
   * zzy and zzk reads zzx, so keep these pairs when editing.
   */
  @Override
  public final String zzh() {
    return delegate.zzA();
  }

  @Override
  public final String zzi() {
    return delegate.zzB();
  }

  @Override
  public final String zzj() {
    return delegate.zzy();
  }

  @Override
  public final String zzk() {
    return delegate.zzx();
  }

  @Override
  public final long zzl() {
    return delegate.zzz();
  }

  @Override
  public final void zzm(String str) {
    delegate.zzu(str);
  }

  @Override
  public final void zzn(String str) {
    delegate.zzv(str);
  }

  @Override
  public final void zzo(Bundle bundle) {
    delegate.zzl(bundle);
  }

  @Override
  public final void zzp(String str, String str2, Bundle bundle) {
    delegate.zzm(str, str2, bundle);
  }

  @Override
  public final List zzq(String str, String str2) {
    return delegate.zzn(str, str2);
  }

  @Override
  public final int zzr(String str) {
    return delegate.zzF(str);
  }

  @Override
  public final Object zzx(int i) {
    return delegate.zzJ(i);
  }
}
